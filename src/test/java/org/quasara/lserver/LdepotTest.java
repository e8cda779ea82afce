package org.quasara.lserver;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.ldepot.Depot;
import org.quasara.net.Request;

import standin.IbpDepot;

/** An lserver with --use-ldepot, two IBP depots and an ldepot registering them, all in-process. */
public class LdepotTest {
	private LserverFixture lserver;
	private IbpDepot ibp1, ibp2;
	private int ldepotPort;

	@Before
	public void setUp() throws Exception {
		lserver = new LserverFixture("", 0, "--use-ldepot");
		ibp1 = new IbpDepot(0, 1);
		ibp1.start();
		ibp2 = new IbpDepot(0, 1);
		ibp2.start();
		try (ServerSocket s = new ServerSocket(0)) {
			ldepotPort = s.getLocalPort();
		}
		final String[] args = {"-l", "localhost:" + ldepotPort, "-s", lserver.uri, "-i", "localhost:" + ibp1.getPort() + "{1}", "-i",
				"localhost:" + ibp2.getPort() + "{1}"};
		Thread t = new Thread() {
			public void run() {
				Depot.main(args);
			}
		};
		// As a daemon, the ldepot thread does not keep the JVM alive after the tests finish.
		t.setDaemon(true);
		t.start();
		// Tries to connect up to 51 times, 100 ms apart. On the last failure it rethrows the
		// connect error, so setUp fails after about five seconds.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket(LserverFixture.IP, ldepotPort)) {
				break;
			} catch (Exception e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		ibp1.stop();
		ibp2.stop();
	}

	@Test
	public void registeredDepotsMakeTheDepotList() throws Exception {
		edu.utk.cs.loci.ibp.Depot[] depots = lserver.api.getDepotList(null);
		// The depot list's order is not fixed, so both port arrays are sorted before being
		// compared.
		int[] ports = {depots[0].getPort(), depots[1].getPort()};
		Arrays.sort(ports);
		int[] expected = {ibp1.getPort(), ibp2.getPort()};
		Arrays.sort(expected);
		assertEquals(Arrays.toString(expected), Arrays.toString(ports));
	}

	@Test
	public void watchdogDropsAStoppedDepotAndPutsItBack() throws Exception {
		// Uses its own store holding only ibp1, so the watchdog's effect is seen through
		// getDepotCount alone.
		DepotStore store = new DepotStoreStatic();
		int port = ibp1.getPort();
		store.add_depot("localhost", port, "localhost", ldepotPort, new int[] {1});
		Thread watchdog = new Thread(new DepotQueryThread(100, store));
		watchdog.start();
		try {
			ibp1.stop();
			waitForDepotCount(store, 0);
			// The new depot reuses the old port so that it matches the stored entry again.
			ibp1 = new IbpDepot(port, 1);
			ibp1.start();
			waitForDepotCount(store, 1);
		} finally {
			// Interrupting in finally stops the watchdog even when an assertion fails.
			watchdog.interrupt();
		}
	}

	@Test
	public void pingAnswersForTheLdepotsOwnDepotsOnly() throws Exception {
		assertEquals("available", ping(ibp2.getPort()));
		// the lserver's port answers too, but it is no depot of this ldepot
		assertEquals("not_available", ping(lserver.port));
	}

	/**
	 * Sends "get depot status" to the ldepot for localhost at the given port. It asserts that
	 * error_status is "ok" and returns the ibp_depot_status the ldepot reports.
	 */
	private String ping(int ibpPort) throws Exception {
		try (Socket s = new Socket(LserverFixture.IP, ldepotPort)) {
			Request req = new Request();
			req.setRequest("get depot status");
			req.addAttribute("ibp_host", "localhost");
			req.addAttribute("ibp_port", Integer.toString(ibpPort));
			req.write(s.getOutputStream());
			Request reply = Request.read(s.getInputStream());
			assertEquals("ok", reply.getAttribute("error_status"));
			return reply.getAttribute("ibp_depot_status");
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart, then asserts, so a timeout reports the count actually
	 * reached.
	 */
	private static void waitForDepotCount(DepotStore store, int count) throws InterruptedException {
		for (int i = 0; i < 100 && store.getDepotCount() != count; i++)
			Thread.sleep(100);
		assertEquals(count, store.getDepotCount());
	}
}
