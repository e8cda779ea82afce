/*
 * Builds a namespace rooted at a given local directory, plus a storage that reads and writes
 * exnodes in local files; each getter returns a new instance.
 */
package org.quasara.debug;

import org.quasara.core.BasicApiFactory;
import org.quasara.core.Namespace;
import org.quasara.core.Storage;

public class LocalFsBasicApiFactory implements BasicApiFactory {
	private final String root;

	public LocalFsBasicApiFactory (String fsRoot) {
		root = fsRoot;
	}
	public Namespace getNamespace() {
		return new LocalNamespace (root);
	}
	public Storage getStorage() {
		return new LocalStorage ();
	}
}
