package org.quasara.util;

import java.io.IOException;
import java.io.Serializable;

import org.quasara.exception.BadPathException;

/**
 * A path in an lstore namespace. Repeated and trailing separators are dropped, so the root "/"
 * reads as "", which has no parent and an empty base name.
 */
public class LstoreFile implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final char PATH_SEPARATOR_AS_CHAR = '/';
	private static final String PATH_SEPARATOR = "/";

	private final String path;

	public LstoreFile(String path) {
		this.path = normalize(path);
	}

	public LstoreFile(String parent, String name) {
		this(parent == null ? name : parent + PATH_SEPARATOR + name);
	}

	private static String normalize(String path) {
		String result = path.replaceAll(PATH_SEPARATOR + "+", PATH_SEPARATOR);
		if (result.endsWith(PATH_SEPARATOR))
			result = result.substring(0, result.length() - 1);
		return result;
	}

	public static String joinPaths(String first, String second) throws BadPathException {
		if (first == null || second == null)
			throw new BadPathException();
		return new LstoreFile(first, second).toString();
	}

	/**
	 * @return the folder holding this path, or null for the root and for a relative name
	 */
	public LstoreFile getParentName() throws IOException {
		int i = path.lastIndexOf(PATH_SEPARATOR_AS_CHAR);
		if (i < 0)
			return null;
		return new LstoreFile(path.substring(0, i));
	}

	public LstoreFile getBaseName() throws IOException {
		return new LstoreFile(path.substring(path.lastIndexOf(PATH_SEPARATOR_AS_CHAR) + 1));
	}

	public String toString() {
		return path;
	}

	public boolean equals(Object o) {
		return o instanceof LstoreFile && ((LstoreFile) o).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
