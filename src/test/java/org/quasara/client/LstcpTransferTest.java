/*
 * Drives lstcp through its run method the way the command line does. The target is one in-process
 * lserver with three depots: vol1 holds the first two and vol2 the third. Static helpers prepend
 * the root login, capture standard output, write seeded random files and read exnodes straight
 * from the lserver API. Each test copies files up, across or down, then compares bytes or counts
 * pieces of the exnode XML. All tests share the fixture and the local folder, so each uses its own
 * file names.
 */
package org.quasara.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.lserver.LserverFixture;

import standin.IbpDepot;

/** lstcp's transfer commands, run as the command line runs them, against an in-process lserver and three depots. */
public class LstcpTransferTest {
	private static LserverFixture f;
	/**
	 * These are the three depot ports; index 2 is the vol2 depot that the augment and depot-list
	 * tests look for.
	 */
	private static int[] ports = new int[3];
	private static File local;
	private static String srv;

	@BeforeClass
	public static void start() throws Exception {
		for (int i = 0; i < 3; i++) {
			IbpDepot d = new IbpDepot(0);
			d.start();
			ports[i] = d.getPort();
		}
		f = new LserverFixture("vol1 127.0.0.1 " + ports[0] + " 0\nvol1 127.0.0.1 " + ports[1] + " 0\nvol2 127.0.0.1 " + ports[2] + " 0\n");
		f.formatAndLogin();
		srv = f.uri + "/";
		local = Files.createTempDirectory("lstcp").toFile();
	}

	static boolean lstcp(String... args) {
		// Two slots at the front take the login flags, so every call runs as the fixture's root.
		String[] all = new String[args.length + 2];
		all[0] = "--login-id";
		all[1] = LserverFixture.ROOT;
		System.arraycopy(args, 0, all, 2, args.length);
		return new Lstcp(System.out).run(all);
	}

	/** Runs lstcp and returns what it printed to standard output. */
	static String output(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped so lstcp's output lands in the buffer, and restored in the
		// finally. A failing run fails the assertion before any text is returned.
		System.setOut(new PrintStream(buf, true));
		try {
			assertTrue(lstcp(args));
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	private static String file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable for a given size.
		new Random(size).nextBytes(data);
		File file = new File(local, name);
		// Parent folders are made first, so names such as tree/sub/b.bin work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file.getPath();
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	private static String exnode(String name) throws Exception {
		return f.api.getExnode("/", name, LserverFixture.ROOT);
	}

	/** The lstcp copy workers now alive. */
	private static long copyWorkers() {
		// Counts live threads that have a frame of a class whose name ends in
		// ImplementLstcp$CopyThread anywhere in their stack.
		return Thread.getAllStackTraces().values().stream()
				.filter(st -> Arrays.stream(st).anyMatch(e -> e.getClassName().endsWith("ImplementLstcp$CopyThread"))).count();
	}

	private static int count(String s, String part) {
		// part is a regex, and limit -1 keeps trailing empties, so the piece count minus one is
		// the match count. For example, "x/READ<y/READ<" splits into 3 pieces, giving 2.
		return s.split(part, -1).length - 1;
	}

	@Test
	public void uploadInBlocksAndDownload() throws Exception {
		String src = file("up.bin", 5000);
		assertTrue(lstcp("--block-size", "1", src, srv + "up.bin"));
		// The 5000-byte upload at block size 1 must produce five READ capabilities in the exnode.
		assertEquals(5, count(exnode("up.bin"), "/READ<"));
		assertTrue(lstcp(srv + "up.bin", local + "/up.back"));
		assertArrayEquals(read(src), read(local + "/up.back"));
	}

	@Test
	public void recursiveFolderUploadAndDownload() throws Exception {
		String a = file("tree/a.bin", 3000), b = file("tree/sub/b.bin", 2500);
		assertTrue(lstcp("--recursive", "--block-size", "1", local + "/tree", srv));
		new File(local, "back").mkdir();
		assertTrue(lstcp("--recursive", srv + "tree", local + "/back"));
		assertArrayEquals(read(a), read(local + "/back/tree/a.bin"));
		assertArrayEquals(read(b), read(local + "/back/tree/sub/b.bin"));
	}

	@Test
	public void remoteCopy() throws Exception {
		String src = file("rc.bin", 4000);
		assertTrue(lstcp("--block-size", "1", src, srv + "rc.bin"));
		assertTrue(lstcp(srv + "rc.bin", srv + "rc2.bin"));
		assertTrue(lstcp(srv + "rc2.bin", local + "/rc2.back"));
		assertArrayEquals(read(src), read(local + "/rc2.back"));
	}

	@Test
	public void augmentThenTrim() throws Exception {
		String src = file("aug.bin", 3000);
		String vol2 = "127.0.0.1:" + ports[2] + "/";
		assertTrue(lstcp("--block-size", "1", src, srv + "aug.bin"));
		// The first upload goes to vol1 only, so no capability names the vol2 depot.
		assertEquals(0, count(exnode("aug.bin"), vol2));

		assertTrue(lstcp("--augment", "--lun-id", "vol2", srv + "aug.bin"));
		// After the augment, the vol2 depot's host:port appears nine times in the exnode.
		assertEquals(9, count(exnode("aug.bin"), vol2));
		assertTrue(lstcp("--trim", "--lun-id", "vol1", srv + "aug.bin"));
		String xml = exnode("aug.bin");
		assertEquals(9, count(xml, "ibp://"));
		assertEquals(9, count(xml, vol2));

		assertTrue(lstcp(srv + "aug.bin", local + "/aug.back"));
		assertArrayEquals(read(src), read(local + "/aug.back"));

		// a decrement that fails (the last copy's manage key is wrong) keeps no released copy in the exnode
		assertTrue(lstcp("--augment", "--lun-id", "vol1", srv + "aug.bin"));
		xml = exnode("aug.bin");
		// lastIndexOf picks the final MANAGE capability. The 0 is inserted just before its /MANAGE
		// suffix, and the edited XML is written back through the API.
		int last = xml.lastIndexOf("/MANAGE<");
		assertTrue(f.api.putExnode("/", "aug.bin", xml.substring(0, last) + "0" + xml.substring(last), LserverFixture.ROOT));
		assertTrue(lstcp("--trim", "--lun-id", "vol1", srv + "aug.bin"));
		// The failed trim must leave exactly the nine vol2 capabilities.
		assertEquals(9, count(exnode("aug.bin"), vol2));
		assertEquals(9, count(exnode("aug.bin"), "ibp://"));
	}

	@Test
	public void depotList() throws Exception {
		// With no lun id, the list shows the vol1 depots and not the vol2 one.
		String all = output("--depot-list", srv);
		assertTrue(all.contains(":" + ports[0]) && all.contains(":" + ports[1]));
		assertFalse(all.contains(":" + ports[2]));
		// a server named without a path, host:port
		assertEquals("localhost:" + ports[2], output("--depot-list", "--lun-id", "vol2", f.uri).trim());
	}

	@Test
	public void exnodeInfoAndExnodeRoundTrip() throws Exception {
		String src = file("x.bin", 2500);
		assertTrue(lstcp("--block-size", "1", src, srv + "x.bin"));
		assertEquals("/x.bin: no parity", output("--get-exnode", srv + "x.bin").trim());

		String xml = output("--get-exnode", "--show-exnode", srv + "x.bin");
		// --show-exnode prints the same XML the lserver holds. That XML is saved to a file for the
		// exnode-based transfers below.
		assertEquals(exnode("x.bin").trim(), xml.trim());
		Files.write(new File(local, "x.xnd").toPath(), xml.getBytes());
		assertTrue(lstcp("--download-from-exnode", local + "/x.xnd", local + "/x.fromxnd"));
		assertArrayEquals(read(src), read(local + "/x.fromxnd"));
		// the downloaded data cannot take the name of a folder that holds files
		new File(local, "full/a").mkdirs();
		assertFalse(lstcp("--download-from-exnode", local + "/x.xnd", local + "/full"));

		assertTrue(lstcp("--upload-from-exnode", local + "/x.xnd", srv + "x2.bin"));
		assertTrue(lstcp(srv + "x2.bin", local + "/x2.back"));
		assertArrayEquals(read(src), read(local + "/x2.back"));
		// The upload fails when the remote parent folder does not exist.
		assertFalse(lstcp("--upload-from-exnode", local + "/x.xnd", srv + "none/x3.bin"));
	}

	@Test
	public void missingSourceFails() throws Exception {
		assertTrue(lstcp(file("s.bin", 1000), srv + "s.bin"));
		new File(local, "sum").mkdir();
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			assertFalse(lstcp(local + "/none.bin", srv + "none.bin"));
			// a copy or augment that fails while queueing stops its workers
			long workers = copyWorkers();
			assertFalse(lstcp(local + "/s.bin", srv + "nodir/s.bin"));
			assertFalse(lstcp("--augment", local + "/s.bin", srv + "s.bin"));
			assertEquals(workers, copyWorkers());
			// One good and one missing remote source are copied into the sum folder. The run
			// returns false and writes its tally to the summary file.
			assertFalse(lstcp("--do-summary", "--summary-output", local + "/summary", srv + "s.bin", srv + "none.bin", local + "/sum/"));
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("Source file doesn't exist: " + local + "/none.bin"));
		assertFalse(new File(local, "sum/none.bin").exists());
		// The summary must give one success and one failure, naming the failed source, its target
		// and the READ stage.
		assertTrue(new String(read(local + "/summary")).matches("1 successful. 1 failed.\nfailed: \\S+/none.bin -- \\S+/sum/none.bin -- READ\n"));
	}
}
