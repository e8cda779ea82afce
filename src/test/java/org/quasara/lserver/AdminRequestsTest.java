/*
 * Each test starts its own lserver through LserverFixture, formats it, and logs in as lstore_root.
 * It then sends admin requests through the fixture's client, with passwords sent as MD5 hashes.
 * The tests cover adding users, changing their passwords and removing them, and keeping the user
 * attribute and protected object attribute lists as directories under fs/lstore/security. They
 * also cover the read and write checks described on readAndWriteNeedAPermissionOnTheFile.
 */
package org.quasara.lserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.util.Password;

public class AdminRequestsTest {
	@Test
	public void usersPasswordsAndRemoval() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String root = LserverFixture.ROOT, ip = LserverFixture.IP;
		String pw = Password.getMD5hashPassword("pw"), pw2 = Password.getMD5hashPassword("pw2");

		// bob cannot log in before he is added.
		assertFalse(f.api.initialLogin(f.uri, "bob", pw, ip, null, null));
		assertTrue(f.api.addUser("bob", pw, root));
		assertTrue(f.api.initialLogin(f.uri, "bob", pw, ip, null, null));

		// The call with pw2 in second place fails while bob's password is pw. The second argument
		// is therefore the current password and the third the new one. After the successful
		// change, only pw2 logs in.
		assertFalse(f.api.changePwd("bob", pw2, pw, root));
		assertTrue(f.api.changePwd("bob", pw, pw2, root));
		assertFalse(f.api.initialLogin(f.uri, "bob", pw, ip, null, null));
		assertTrue(f.api.initialLogin(f.uri, "bob", pw2, ip, null, null));

		assertTrue(f.api.removeUser("bob", root));
		assertFalse(f.api.initialLogin(f.uri, "bob", pw2, ip, null, null));
	}

	@Test
	public void attributeListsAndProtectedObjectAttributes() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String root = LserverFixture.ROOT;
		// With the local-disk namespace, each list entry shows up as a directory under this path.
		File security = new File(f.dir, "fs/lstore/security");

		assertTrue(f.api.addUserAttributeToList("staff", root));
		assertTrue(f.api.addProtectedObjectAttribute("secret", root));
		assertTrue(new File(security, "user_attribute/staff").isDirectory());
		assertTrue(new File(security, "protected_object_attributes/secret").isDirectory());
		assertTrue(f.api.removeUserAttributeFromList("staff", root));
		assertTrue(f.api.removeProtectedObjectAttribute("secret", root));
		assertFalse(new File(security, "user_attribute/staff").exists());
		assertFalse(new File(security, "protected_object_attributes/secret").exists());
	}

	/** A user other than lstore_root may read or write a file only through a user attribute that
	 * a permission gives that operation on one of the file's protected object attributes. */
	@Test
	public void readAndWriteNeedAPermissionOnTheFile() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String root = LserverFixture.ROOT;
		String xml = new ExnodeFileDescriptor(new BasicExnode()).toString();
		assertTrue(f.api.addUser("bob", Password.getMD5hashPassword("pw"), root));
		assertTrue(f.api.putExnode("/", "f", xml, root));
		assertTrue(f.api.mkDir("/", "d", root));

		// With no attribute, bob can neither read f, delete it, nor format the file system.
		assertNull(f.api.getExnode("/", "f", "bob"));
		assertFalse(f.api.delete("/", "f", "bob", false));
		assertFalse(f.api.initializeFileSystem("bob"));

		// A user attribute and a protected object attribute alone grant nothing. Only the "r"
		// permission linking secret to staff lets bob read.
		assertTrue(f.api.addUserAttribute("staff", "bob", root));
		assertTrue(f.api.addPOAFile("/f", "secret", root));
		assertNull(f.api.getExnode("/", "f", "bob"));
		assertTrue(f.api.addPermission("r", "secret", "staff", root));
		assertEquals(xml, f.api.getExnode("/", "f", "bob"));
		// "r" does not allow deleting f. It also does not allow making a directory in /d, which
		// has no protected object attribute yet.
		assertFalse(f.api.delete("/", "f", "bob", false));
		assertFalse(f.api.mkDir("/d", "sub", "bob"));

		// another protected object attribute, with no permissions, takes nothing away; removing
		// it leaves this one
		assertTrue(f.api.addPOAFile("/f", "other", root));
		assertEquals(xml, f.api.getExnode("/", "f", "bob"));
		assertTrue(f.api.removePOAFile("/f", "other", root));
		assertEquals(xml, f.api.getExnode("/", "f", "bob"));

		// Taking away any one of the three links (the permission, bob's user attribute, or the
		// attribute on the file) stops the read again. Each link is restored before the next one
		// is removed.
		assertTrue(f.api.removePermission("r", "secret", "staff", root));
		assertNull(f.api.getExnode("/", "f", "bob"));
		assertTrue(f.api.addPermission("r", "secret", "staff", root));
		assertTrue(f.api.removeUserAttribute("bob", "staff", root));
		assertNull(f.api.getExnode("/", "f", "bob"));
		assertTrue(f.api.addUserAttribute("staff", "bob", root));
		assertTrue(f.api.removePOAFile("/f", "secret", root));
		assertNull(f.api.getExnode("/", "f", "bob"));

		// A "w" permission on secret, given to /d, lets bob make /d/sub. Once /f carries secret
		// too, bob can delete f.
		assertTrue(f.api.addPOAFile("/d", "secret", root));
		assertTrue(f.api.addPermission("w", "secret", "staff", root));
		assertTrue(f.api.mkDir("/d", "sub", "bob"));
		assertTrue(f.api.addPOAFile("/f", "secret", root));
		assertTrue(f.api.delete("/", "f", "bob", false));
		assertNull(f.api.stat("/", "f", root));
		// a recursive delete is checked on the folder it removes
		assertTrue(f.api.mkDir("/", "e", root));
		// /e has no protected object attribute, so bob's recursive delete is refused. /d carries
		// secret, so it and /d/sub are removed, and only e is left in the listing.
		assertFalse(f.api.delete("/", "e", "bob", true));
		assertTrue(f.api.delete("/", "d", "bob", true));
		assertEquals("[e]", f.api.ls("/", root).toString());
	}
}
