/*
 * Replicates one exnode tree from lserver a to lserver b twice: once directly, and once through a
 * temporary local folder that is then read back into b. Both copies are compared with a's tree.
 * setUp fills a once for all tests, and b is shared by every test, so each test copies into its
 * own folder on b. replicate drives MetadataReplicator the way its command line would. The last
 * test passes as long as a run from a missing local source returns without throwing.
 */
package org.quasara.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.ExnodeUtil;
import org.quasara.lserver.LserverFixture;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;

/**
 * Copies a two-level tree of exnodes (/top, /d/f, /d/sub/g) from one lserver to another, directly
 * and through a local folder.
 */
public class MetadataReplicatorTest {
	private static final String ROOT = LserverFixture.ROOT;
	private static LserverFixture a;
	private static LserverFixture b;

	@BeforeClass
	public static void setUp() throws Exception {
		a = new LserverFixture();
		a.formatAndLogin();
		b = new LserverFixture();
		b.formatAndLogin();
		assertTrue(a.api.mkDir("/", "d", ROOT));
		assertTrue(a.api.mkDir("/d", "sub", ROOT));
		put("/", "top", 3);
		put("/d", "f", 5);
		put("/d/sub", "g", 7);
	}

	/**
	 * Each exnode gets one mapping whose logical_length is its own length (3, 5 or 7), so the
	 * three exnodes differ from each other.
	 */
	private static void put(String dir, String name, int length) {
		DataMapping m = new DataMapping();
		m.add(new IntegerMetadata("exnode_offset", 0));
		m.add(new IntegerMetadata("logical_length", length));
		Exnode ex = new BasicExnode();
		ex.mappings().add(m);
		assertTrue(a.api.putExnode(dir, name, new ExnodeFileDescriptor(ex).toString(), ROOT));
	}

	private static void replicate(String... args) {
		MetadataReplicator mr = new MetadataReplicator();
		// setUpFromCommandLine must accept the arguments before executeReplication runs; a refusal
		// fails the test here.
		assertTrue(mr.setUpFromCommandLine(args));
		mr.executeReplication();
	}

	/** b's tree under dir holds the same names, folders and exnodes as a's whole tree */
	private static void assertSameTree(String dir) {
		// The snapshot names the listed folder in quotes. Replacing "/copy" or "/back" with "/"
		// lets b's snapshot of its copy compare equal to a's snapshot of its root.
		assertEquals(a.api.getFSSnapshot("/", ROOT), b.api.getFSSnapshot(dir, ROOT).replace("\"" + dir + "\"", "\"/\""));
		// The deepest exnode, /d/sub/g, is also read from both servers and compared whole.
		assertEquals(a.api.getExnode("/d/sub", "g", ROOT), b.api.getExnode(dir + "/d/sub", "g", ROOT));
	}

	@Test
	public void lserverToLserver() {
		// b is shared by all tests, so each test writes into its own folder and the two copies
		// never overlap.
		assertTrue(b.api.mkDir("/", "copy", ROOT));
		replicate("--source", a.uri, "--destination", b.uri, "--destination-path", "/copy", "--source-password", "changeme");
		assertSameTree("/copy");
	}

	@Test
	public void lserverToLocalAndBack() throws Exception {
		File local = Files.createTempDirectory("replica").toFile();
		replicate("--source", a.uri, "--destination", "local", "--destination-path", local.getPath(), "--source-password", "changeme");
		// The local replica keeps the server's folder layout, so g is found under local/d/sub and
		// its exnode matches a's.
		assertEquals(a.api.getExnode("/d/sub", "g", ROOT), ExnodeUtil.getExnodeFromLocalFile(local + "/d/sub", "g"));

		assertTrue(b.api.mkDir("/", "back", ROOT));
		// The local folder is now the source and gets no password; only the destination b is given
		// one.
		replicate("--source", "local", "--source-path", local.getPath(), "--destination", b.uri, "--destination-path", "/back",
				"--destination-password", "changeme");
		assertSameTree("/back");
	}

	@Test
	public void missingLocalSourceEndsTheRun() throws Exception {
		// none lies inside a fresh temp folder and is never created, so the source path cannot
		// exist.
		File none = new File(Files.createTempDirectory("replica").toFile(), "none");
		// Nothing is asserted after the run: the test only needs setup to accept the arguments and
		// the run to return without throwing.
		replicate("--source", "local", "--source-path", none.getPath(), "--destination", b.uri, "--destination-password", "changeme");
	}
}
