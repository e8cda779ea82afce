/*
 * Checks path rules of LstoreFile and the prefixers of the "lstore" file system: parent and base
 * names at the root and below it, joining with a single separator, and mapping between user paths
 * and the /lstore/filesystem and /lstore/security trees.
 */
package org.quasara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LstoreFileTest {
	@Test
	public void parentAndBaseNameAtTheRootAndBelow() throws Exception {
		LstoreFile root = new LstoreFile("/");
		// The root "/" has no parent, and its base name is empty.
		assertNull(root.getParentName());
		assertEquals("", root.getBaseName().toString());

		LstoreFile top = new LstoreFile("/a");
		assertEquals(root, top.getParentName());
		assertEquals("a", top.getBaseName().toString());

		// The two-part constructor joins "/a/" and "b" with a single separator, giving "/a/b".
		LstoreFile below = new LstoreFile("/a/", "b");
		assertEquals("/a/b", below.toString());
		assertEquals(top, below.getParentName());
		assertEquals("b", below.getBaseName().toString());
		// A relative single name has no parent, unlike "/a", whose parent is the root.
		assertNull(new LstoreFile("users").getParentName());
	}

	@Test
	public void joinPathsDropsRepeatedSeparators() throws Exception {
		assertEquals("/lstore/filesystem/a", LstoreFile.joinPaths("/lstore/filesystem", "/a"));
		assertEquals("users/joe", LstoreFile.joinPaths("users", "joe"));
		assertEquals("/lstore/filesystem", LstoreFile.joinPaths("/lstore/filesystem", ""));
	}

	@Test
	public void pathTranslatorPerFsClass() throws Exception {
		// This selects the file system for the whole JVM, so other tests that run later see it
		// too.
		LstoreFileSystem.setFileSystem("lstore");
		PathPrefixer files = LstoreFileSystem.getFileSystem().getPathTranslator(LstoreFileSystem.FsClass.file);
		PathPrefixer security = LstoreFileSystem.getFileSystem().getPathTranslator(LstoreFileSystem.FsClass.security);
		assertEquals("/lstore/filesystem/a/b", files.addPrefix(new LstoreFile("/a/b")).toString());
		// The root maps to the bare prefix, with no trailing slash.
		assertEquals("/lstore/filesystem", files.addPrefix(new LstoreFile("/")).toString());
		// A relative path gets a separator inserted before it is placed under the security prefix.
		assertEquals("/lstore/security/users/joe", security.addPrefix(new LstoreFile("users/joe")).toString());
		assertEquals("/a/b", files.removePrefix(new LstoreFile("/lstore/filesystem/a/b")).toString());
	}
}
