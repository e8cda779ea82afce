package org.quasara.util;

/**
 * The layout of one lstore filesystem: its root offset holds the file tree under
 * /&lt;root&gt;/filesystem and the security tree under /&lt;root&gt;/security.
 */
public class LstoreFileSystem {
	public enum FsClass {file, security}

	private static LstoreFileSystem fileSystem;

	private final String root;

	private LstoreFileSystem(String root) {
		this.root = root;
	}

	public static void setFileSystem(String root) {
		fileSystem = new LstoreFileSystem(root);
	}

	public static LstoreFileSystem getFileSystem() {
		return fileSystem;
	}

	public PathPrefixer getPathTranslator(FsClass type) {
		return new SimplePathPrefixer(PATH_SEPARATOR + root + PATH_SEPARATOR + (type == FsClass.file ? "filesystem" : "security"));
	}

	/**
	 * The bootstrap public key that KeyCreator writes, set by the system property
	 * lstore.bootstrap.key.
	 */
	public String getBootStrapKeyLocation() {
		return System.getProperty("lstore.bootstrap.key", "/etc/lstore/publicKeyFile");
	}

	private static final String PATH_SEPARATOR = "/";
}
