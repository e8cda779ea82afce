/*
 * Tests the visualization reporters by running lstcp, and the lstcp daemon, as separate JVMs
 * against an in-process lserver and depot. An in-process LorsViewDisplay or the
 * TestVisualizationServer is the receiving end. The LoRSView tests read back the lines the display
 * received and check their order and counts. The lstoreview test starts the collector through
 * reflection and waits for a JSON report in the captured log. FileTracker's report format and the
 * LorsViewConnector main are checked directly.
 */
package org.quasara.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.ibp.AllocationDetails;
import org.quasara.lserver.LserverFixture;
import org.quasara.util.Log;

import standin.IbpDepot;
import standin.LorsViewDisplay;

/**
 * lstcp --visualization-reporter lorsview|lstoreview, run as its own process as a user runs it (the
 * reporter is set once a process), against an in-process lserver, depot, display and collector.
 */
public class VisualizationTest {
	private static LserverFixture f;
	private static File local;

	@BeforeClass
	public static void start() throws Exception {
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		f = new LserverFixture("vol1 127.0.0.1 " + depot.getPort() + " 0\n");
		f.formatAndLogin();
		local = Files.createTempDirectory("viz").toFile();
	}

	private static String file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(local, name);
		Files.write(file.toPath(), data);
		return file.getPath();
	}

	/** Runs lstcp in its own JVM; returns its exit code. */
	private static int lstcp(String... args) throws Exception {
		// The child JVM reuses this JVM's java binary and class path. user.home is set under the
		// fixture folder, so its per-user files stay in the test area.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + f.dir + "/home", "-cp", System.getProperty("java.class.path"),
				"org.quasara.client.Lstcp", "--login-id", LserverFixture.ROOT));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// A run longer than 60 seconds fails the test, and exitValue is read only after the
		// process has ended.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private static void waitFor(List<String> lines, String line) throws InterruptedException {
		// Waits at most 5 seconds (50 × 100 ms) and returns even if the line never arrives,
		// leaving the assertions that follow to report it.
		for (int i = 0; i < 50 && !lines.contains(line); i++)
			Thread.sleep(100);
	}

	@Test
	public void lorsViewDisplayDrawsTheUpload() throws Exception {
		LorsViewDisplay display = new LorsViewDisplay(0).start();
		String src = file("up.bin", 3000);
		assertEquals(0, lstcp("--block-size", "1", "--visualization-reporter", "lorsview", "--visualization-port",
				"" + display.getPort(), src, f.uri + "/up.bin"));
		List<String> lines = display.getLines();
		waitFor(lines, "MESSAGE 1 Done");
		// The first five lines are pinned in order, and SIZE carries the file's 3000 bytes.
		assertEquals(Arrays.asList("CLEAR", "MESSAGE 2 Allocating space for up.bin", "SIZE 3000", "TITLE Filename: " + src, "MESSAGE 1 Upload"), lines.subList(0, 5));
		int ends = 0;
		for (String l : lines)
			if (l.startsWith("DRAW MappingEnd "))
				ends++;
		// Three DRAW MappingEnd lines are expected for the 3000-byte file at block size 1.
		assertEquals(3, ends);
		assertTrue(lines.contains("TITLE Uploading Exnode to Lserver for up.bin"));
		assertTrue(lines.contains("MESSAGE 1 Done"));
		display.stop();
	}

	@Test
	public void refusingLorsViewDisplayLeavesTheUploadUndrawn() throws Exception {
		int port;
		// Binding port 0 and then closing the socket leaves a free port with nothing listening.
		// The reporter's connection is refused, yet the upload must still exit with 0.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertEquals(0, lstcp("--visualization-reporter", "lorsview", "--visualization-port", "" + port, file("refused.bin", 3000), f.uri + "/refused.bin"));
	}

	@Test
	public void fileTrackerReportIsOneList() {
		FileTracker tracker = new FileTracker();
		FileTransferStatus a = new FileTransferStatus("a", FileTransferStatus.TransferType.UPLOAD, new ArrayList<AllocationDetails>());
		FileTransferStatus b = new FileTransferStatus("b", FileTransferStatus.TransferType.DOWNLOAD, new ArrayList<AllocationDetails>());
		tracker.addFile(a);
		tracker.addFile(b);
		// The report joins the file reports with commas inside brackets, in the order they were
		// added.
		assertEquals("[" + a.getReport() + "," + b.getReport() + "]", tracker.getReport());
	}

	@Test
	public void testVisualizationServerLogsTheTransfersReports() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		final TestVisualizationServer collector = new TestVisualizationServer();
		// serve is looked up with getDeclaredMethod and made accessible. It runs on a daemon
		// thread so it does not hold the JVM open after the test.
		final Method serve = TestVisualizationServer.class.getDeclaredMethod("serve", int.class);
		serve.setAccessible(true);
		Thread t = new Thread(() -> {
			try {
				serve.invoke(collector, port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();

		// the lstcp daemon outlives its transfer, so the reporter's next post (every 3 s) shows it
		File in = new File(local, "in"), out = new File(local, "out"), task = new File(local, "task");
		in.mkdir();
		out.mkdir();
		String src = file("daemon.bin", 3000);
		// The task file holds one lstcp command line. It is written outside the in folder and
		// renamed into it below, so it appears there complete.
		Files.write(task.toPath(), ("--login-id " + LserverFixture.ROOT + " --block-size 1 --visualization-reporter lstoreview --visualization-port " + port + " " + src + " " + f.uri + "/daemon.bin\n").getBytes());
		Log.Level level = Log.getLogLevel();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// INFO and the captured System.err let the collector's output be searched in this JVM.
		Log.setLogLevel(Log.Level.INFO);
		System.setErr(new PrintStream(log, true));
		Process daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + f.dir + "/home",
				"-cp", System.getProperty("java.class.path"), "org.quasara.client.LstcpDaemon", in.getPath(), out.getPath(), "1").inheritIO().start();
		// The expected report names the file, UPLOAD and 3000 bytes, with three intervals, all
		// COMPLETED_DIRECTLY on the loopback depot.
		String report = "{\"Filename\":\"" + src + "\",\n\"Transaction\":\"UPLOAD\",\n\"Length\":3000,\n\"Intervals\":["
				+ "{ \"IP\":\"127.0.0.1\", \"Status\":\"COMPLETED_DIRECTLY\"},{ \"IP\":\"127.0.0.1\", \"Status\":\"COMPLETED_DIRECTLY\"},"
				+ "{ \"IP\":\"127.0.0.1\", \"Status\":\"COMPLETED_DIRECTLY\"}]}\n";
		try {
			assertTrue(task.renameTo(new File(in, "task")));
			// Polls for up to 20 seconds (200 × 100 ms). The finally stops the daemon and restores
			// stderr and the log level in every case.
			for (int i = 0; i < 200 && !log.toString().contains(report); i++)
				Thread.sleep(100);
		} finally {
			daemon.destroy();
			System.setErr(err);
			Log.setLogLevel(level);
		}
		String logged = log.toString();
		assertTrue(logged, logged.contains("Server printing ************"));
		assertTrue(logged, logged.contains(report));
	}

	@Test
	public void reportingLorsViewConnectorMainSendsItsLines() throws Exception {
		LorsViewDisplay display;
		try {
			// The display must listen on the connector's default port. If that port is taken, the
			// BindException turns the test into a skipped assumption.
			display = new LorsViewDisplay(org.quasara.reporting.LorsViewConnector.getDefaultLorsViewPort()).start();
		} catch (java.net.BindException e) {
			Assume.assumeNoException("the LoRSView port is taken", e);
			return;
		}
		org.quasara.reporting.LorsViewConnector.main(new String[0]);
		List<String> lines = display.getLines();
		// NWS SCALE 0 240 is the sixth expected line, so waiting for it waits for the whole
		// sequence.
		waitFor(lines, "NWS SCALE 0 240");
		assertEquals(Arrays.asList("CLEAR", "TITLE test this thing", "MESSAGE 0 test message 0 - same as title",
				"MESSAGE 1 test message 1", "MESSAGE 2 test message 2", "NWS SCALE 0 240"), lines.subList(0, 6));
		display.stop();
	}
}
