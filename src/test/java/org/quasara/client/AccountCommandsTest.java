/*
 * Runs the client commands end to end against a fresh LserverFixture in each test. Each test
 * checks a result through command output, the fixture's api or the files under the fixture
 * directory. Most tests call formatAndLogin first. Only formatLoginLogoutAndUsers formats the
 * filesystem itself through Lstcp.
 */
package org.quasara.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.lserver.LserverFixture;
import org.quasara.util.Password;

/** The lstcp commands a user runs against an lserver, through Lstcp, AutomatedLstcp and LstcpDaemon. */
public class AccountCommandsTest {
	private static final String ROOT = "lstore_root";

	/**
	 * Returns everything the command printed, so a check can search its output text.
	 */
	private static String lstcp(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Lstcp(out).run(args);
		return out.toString();
	}

	/**
	 * Returns only whether the command succeeded. Its output is discarded.
	 */
	private static boolean automated(String... args) {
		return new AutomatedLstcp(new ByteArrayOutputStream()).run(args);
	}

	@Test
	public void formatLoginLogoutAndUsers() throws Exception {
		LserverFixture f = new LserverFixture();
		String s = f.uri + "/";
		// Formats the filesystem as the bootstrap login, using the private key store inside the
		// fixture directory.
		assertTrue(new Lstcp(new ByteArrayOutputStream()).run(new String[] {"--format-filesystem", "--login-id", "bootstrap",
				"--root-private-key-location", f.dir + "/privateKeyStore", "--root-private-key-password", LserverFixture.KEY_PASSWORD, s}));

		// a stored session is reused by the next command and refused after logout
		assertFalse(automated("--login-id", ROOT, "--ls", s));
		// Expects the root account made by the format to accept the password "changeme".
		assertTrue(automated("--login-id", ROOT, "--password", "changeme", "--login", s));
		assertTrue(automated("--login-id", ROOT, "--ls", s));
		assertTrue(lstcp("--login-id", ROOT, "--logout", s).contains("logged out"));
		// a logout without a session reports each server named
		assertEquals(3, lstcp("--login-id", ROOT, "--logout", s, s, s).split("not logged", -1).length - 1);
		assertFalse(automated("--login-id", ROOT, "--ls", s));

		lstcp("--login-id", ROOT, "--add_user", "bob", "--user_pwd", "pw", s);
		assertTrue(automated("--login-id", "bob", "--password", "pw", "--login", s));
		assertTrue(automated("--login-id", "bob", "--logout", s));
		lstcp("--login-id", ROOT, "--change_pwd", "bob", "--old_pwd", "pw", "--new_pwd", "pw2", s);
		// Once the password has changed, the old password must be refused.
		assertFalse(automated("--login-id", "bob", "--password", "pw", "--login", s));
		assertTrue(automated("--login-id", "bob", "--password", "pw2", "--login", s));
		assertTrue(automated("--login-id", "bob", "--logout", s));
		// lstcp logs in with the password set in lstore.password
		System.setProperty("lstore.password", "pw2");
		try {
			assertTrue(new Lstcp(new ByteArrayOutputStream()).run(new String[] {"--login", "--login-id", "bob", s}));
		} finally {
			// Cleared in finally so that the password does not leak into later tests even if the
			// assertion fails.
			System.clearProperty("lstore.password");
		}
		assertTrue(automated("--login-id", "bob", "--logout", s));
		lstcp("--login-id", ROOT, "--remove_user", "bob", s);
		// A removed user can no longer log in, even with the last valid password.
		assertFalse(automated("--login-id", "bob", "--password", "pw2", "--login", s));
	}

	@Test
	public void attributeAndPermissionCommands() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String s = f.uri + "/";
		File security = new File(f.dir, "fs/lstore/security");
		String xml = new ExnodeFileDescriptor(new BasicExnode()).toString();
		assertTrue(f.api.addUser("bob", Password.getMD5hashPassword("pw"), ROOT));
		assertTrue(f.api.putExnode("/", "f", xml, ROOT));

		lstcp("--login-id", ROOT, "--add_user_attribute_list", "--user_attribute", "staff", s);
		lstcp("--login-id", ROOT, "--add_protected_object_attribute", "--poa", "secret", s);
		// Each attribute list and protected-object attribute shows up as a directory under the
		// fixture's security tree.
		assertTrue(new File(security, "user_attribute/staff").isDirectory());
		assertTrue(new File(security, "protected_object_attributes/secret").isDirectory());

		lstcp("--login-id", ROOT, "--add_user_attribute", "--user_attribute", "staff", "--user", "bob", s);
		lstcp("--login-id", ROOT, "--add_file", "/f", "--poa", "secret", s);
		// bob holds the user attribute, but no permission grants it yet, so the read returns null.
		assertNull(f.api.getExnode("/", "f", "bob"));
		lstcp("--login-id", ROOT, "--add_permission", "--operation", "r", "--poa", "secret", "--user_attribute", "staff", s);
		// A read permission that links the protected-object attribute to bob's user attribute
		// grants access, and the exnode text comes back unchanged.
		assertEquals(xml, f.api.getExnode("/", "f", "bob"));
		lstcp("--login-id", ROOT, "--remove_permission", "--operation", "r", "--poa", "secret", "--user_attribute", "staff", s);
		assertNull(f.api.getExnode("/", "f", "bob"));
		lstcp("--login-id", ROOT, "--add_permission", "--operation", "r", "--poa", "secret", "--user_attribute", "staff", s);
		lstcp("--login-id", ROOT, "--remove_user_attribute", "--user_attribute", "staff", "--user", "bob", s);
		// Taking the attribute away from bob revokes access even though the permission still
		// exists.
		assertNull(f.api.getExnode("/", "f", "bob"));
		lstcp("--login-id", ROOT, "--add_user_attribute", "--user_attribute", "staff", "--user", "bob", s);
		lstcp("--login-id", ROOT, "--remove_file", "/f", "--poa", "secret", s);
		// Removing the file from the protected-object attribute also revokes access.
		assertNull(f.api.getExnode("/", "f", "bob"));

		lstcp("--login-id", ROOT, "--remove_user_attribute_list", "--user_attribute", "staff", s);
		lstcp("--login-id", ROOT, "--remove_protected_object_attribute", "--poa", "secret", s);
		assertFalse(new File(security, "user_attribute/staff").exists());
		assertFalse(new File(security, "protected_object_attributes/secret").exists());
	}

	@Test
	public void namespaceCommandsAndServerEquivalents() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		String s = f.uri + "/";
		lstcp("--login-id", ROOT, "--mkdir", s + "a");
		lstcp("--login-id", ROOT, "--mkdir", s + "a/b");
		lstcp("--login-id", ROOT, "--mkdir", s + "a/.h");
		assertTrue(f.api.putExnode("/a", "f", new ExnodeFileDescriptor(new BasicExnode()).toString(), ROOT));

		String ls = lstcp("--login-id", ROOT, "--ls", s + "a");
		// Listing entries are matched with a newline on each side so that one name cannot match
		// inside another; ".h" must stay hidden without --show-all.
		assertTrue(ls.contains("\nb\n") && ls.contains("\nf\n") && !ls.contains(".h"));
		assertTrue(lstcp("--login-id", ROOT, "--ls", "--show-all", s + "a").contains("\n.h\n"));
		// A recursive listing shows paths relative to the listed folder, such as a/f.
		assertTrue(lstcp("--login-id", ROOT, "--ls", "--recursive", s).contains("\na/f\n"));
		// The exnode stored above is empty, so stat reports 0 bytes.
		assertTrue(lstcp("--login-id", ROOT, "--stat", s + "a/f").contains("0 bytes\t/a/f"));

		lstcp("--login-id", ROOT, "--rename", s + "a/f", s + "a/b/g");
		assertTrue(lstcp("--login-id", ROOT, "--ls", s + "a/b").contains("\ng\n"));
		lstcp("--login-id", ROOT, "--rm", s + "a/b/g");
		assertNull(f.api.stat("/a/b", "g", ROOT));

		// the config file names localhost as the equivalent of a server that does not exist
		File cfg = new File(f.dir, "lstore.cfg");
		// The file holds a server line with an indented equivalent line under it, followed by a
		// server line with no equivalents.
		Files.write(cfg.toPath(), ("nowhere.invalid:" + f.port + "\n localhost\n" + f.uri + "\n").getBytes());
		// The .invalid domain never resolves, so the listing can succeed only through the
		// localhost equivalent.
		assertTrue(lstcp("--login-id", ROOT, "--config-file", cfg.getPath(), "--ls", "nowhere.invalid:" + f.port + "/a").contains("\nb\n"));
		// a server line without equivalents keeps its server
		assertTrue(lstcp("--login-id", ROOT, "--config-file", cfg.getPath(), "--ls", s + "a").contains("\nb\n"));

		lstcp("--login-id", ROOT, "--rm", "--recursive", s + "a");
		// A recursive rm removes the folder together with its subfolder.
		assertNull(f.api.stat("/", "a", ROOT));
	}

	@Test
	public void daemonWritesEachCommandsOutputToItsFile() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		assertTrue(f.api.mkDir("/", "listed", ROOT));
		File in = new File(f.dir, "in"), out = new File(f.dir, "out"), task = new File(f.dir, "task");
		in.mkdir();
		out.mkdir();
		// its workers are daemons too, as threads started by a daemon thread
		Thread daemon = new Thread(() -> LstcpDaemon.main(new String[] {in.getPath(), out.getPath(), "1"}));
		daemon.setDaemon(true);
		daemon.start();

		// an empty file is dropped and the daemon goes on scanning
		File empty = new File(in, "empty");
		empty.createNewFile();
		// Waits up to 50 × 100 ms = 5 s for the empty file to disappear. The loop ends either way,
		// and the later task shows whether the daemon is still scanning.
		for (int i = 0; i < 50 && empty.exists(); i++)
			Thread.sleep(100);
		Files.write(task.toPath(), ("--login-id " + ROOT + " --ls " + f.uri + "/\n").getBytes());
		// The task is written outside the watched folder and moved in atomically, so the daemon
		// never reads a partly written file.
		Files.move(task.toPath(), new File(in, "t1").toPath(), StandardCopyOption.ATOMIC_MOVE);
		File result = new File(out, "t1");
		// Polls up to 200 × 100 ms = 20 s, until the result file exists and contains the folder
		// name.
		for (int i = 0; i < 200 && !(result.exists() && new String(Files.readAllBytes(result.toPath())).contains("listed")); i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(result.toPath())).contains("\nlisted\n"));
	}
}
