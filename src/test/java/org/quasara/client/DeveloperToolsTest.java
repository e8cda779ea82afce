/*
 * Checks the developer main methods against one in-process lserver that the whole class shares.
 * The class setup formats it and builds the HW5/part2 folder chain. Each test first points the
 * LSERVER_HOST property, the static lserver port and the Display output at that lserver, then runs
 * a main and matches what it printed or logged. The after method restores all three, so no shared
 * state reaches other tests.
 */
package org.quasara.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.lserver.LserverFixture;
import org.quasara.security.SecurityPaths;
import org.quasara.util.CompositeClientSideLstoreFile;
import org.quasara.util.Display;
import org.quasara.util.DualFile;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;

/** The developer mains that look at an lserver and its namespace, pointed at an in-process lserver. */
public class DeveloperToolsTest {
	/**
	 * This is the folder chain the setup creates; the tree-walking tests expect its deepest folder
	 * first.
	 */
	private static final String HW5 = "/home/someuser/testweb2/web/p121b/solutions/HW5";
	private static LserverFixture f;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int port;

	@BeforeClass
	public static void start() throws Exception {
		f = new LserverFixture();
		f.formatAndLogin();
		String path = "";
		// The leading slash is dropped before splitting, and each part is made inside the one
		// before. An empty path stands for the root, so home goes in /, then someuser in /home.
		for (String d : (HW5 + "/part2").substring(1).split("/")) {
			assertTrue(f.api.mkDir(path.isEmpty() ? "/" : path, d, LserverFixture.ROOT));
			path += "/" + d;
		}
	}

	@Before
	public void pointAtFixture() {
		System.setProperty("LSERVER_HOST", "localhost");
		// The static port is saved before it is overwritten, because every test in the JVM shares
		// it.
		port = LStoreSettings.LSERVER_PORT;
		LStoreSettings.LSERVER_PORT = f.port;
		Display.setOutput(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.clearProperty("LSERVER_HOST");
		LStoreSettings.LSERVER_PORT = port;
		Display.setOutput(System.out);
	}

	@Test
	public void clientApiTestStatsTheRoot() throws Exception {
		Log.Level level = Log.getLogLevel();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// INFO is set so the line reporting the root as a directory reaches the captured stream.
		Log.setLogLevel(Log.Level.INFO);
		System.setErr(new PrintStream(log, true));
		try {
			ClientAPITest.main(new String[0]);
		} finally {
			System.setErr(err);
			Log.setLogLevel(level);
		}
		assertTrue(log.toString(), log.toString().contains("INFO [main] /  is a directory"));
	}

	@Test
	public void compositeClientSideLstoreFileWalksTheRemoteTree() {
		CompositeClientSideLstoreFile.main(new String[0]);
		String at = "lstore_root@localhost:" + f.port;
		// Exactly two lines are expected, the deepest folder and then its parent.
		assertEquals(Arrays.asList(at + HW5 + "/part2", at + HW5), Arrays.asList(out.toString().split("\n")));
	}

	@Test
	public void dualFileWalksTheLocalNamespace() {
		// lstore.catalog points DualFile at the fixture's local fs folder. It is cleared in the
		// finally so other tests do not see it.
		System.setProperty("lstore.catalog", f.dir + "/fs");
		try {
			DualFile.main(new String[0]);
		} finally {
			System.clearProperty("lstore.catalog");
		}
		String[] lines = out.toString().split("\n");
		String root = f.dir + "/fs/lstore/filesystem";
		assertEquals(root + HW5 + "/part2", lines[0]);
		assertEquals(root, lines[lines.length - 1]);
	}

	@Test
	public void securityPathsPrintsTheLayout() {
		SecurityPaths.main(new String[0]);
		// (?s) lets .* cross newlines, so only the final line is pinned, with any numeric file id.
		assertTrue(out.toString(), out.toString().matches("(?s).*\ngetProtectedObjectsPoaBasePath\\(fileId\\)protected_objects/\\d+/protected_object_attributes"));
	}
}
