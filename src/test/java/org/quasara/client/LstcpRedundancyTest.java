/*
 * Uploads a file with parity over three in-process depots and waits until the exnode carries that
 * parity. It then stops depots one at a time. With one depot down the download still matches the
 * original; with two down the download fails and leaves no .partial file.
 */
package org.quasara.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.quasara.client.LstcpTransferTest.lstcp;
import static org.quasara.client.LstcpTransferTest.output;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.quasara.lserver.LserverFixture;

import standin.IbpDepot;

public class LstcpRedundancyTest {
	/**
	 * The depots are kept in a field so each one can be stopped by index partway through the test.
	 */
	private final IbpDepot[] depots = new IbpDepot[3];

	@Test
	public void parityRebuildsWhatTheLevelCovers() throws Exception {
		String volumes = "";
		for (int i = 0; i < depots.length; i++) {
			depots[i] = new IbpDepot(0);
			depots[i].start();
			// All three depots go into the same volume, vol1.
			volumes += "vol1 127.0.0.1 " + depots[i].getPort() + " 0\n";
		}
		LserverFixture f = new LserverFixture(volumes);
		f.formatAndLogin();
		File local = Files.createTempDirectory("parity").toFile();
		byte[] data = new byte[7000];
		new Random(7).nextBytes(data);
		Files.write(new File(local, "p.bin").toPath(), data);
		String remote = f.uri + "/p.bin";

		assertTrue(lstcp("--block-size", "1", "--redundancy-level", "1,3", local + "/p.bin", remote));
		// the depots make the parity and report it; the lserver then adds it to the exnode
		for (int i = 0; output("--get-exnode", remote).contains("no parity"); i++) {
			assertTrue("no parity after 10 s", i < 100);
			Thread.sleep(100);
		}
		String xml = f.api.getExnode("/", "p.bin", LserverFixture.ROOT);
		assertTrue(xml.contains("\"fault_tolerance\" type=\"integer\">1<"));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of parity mappings, here 9.
		assertEquals(9, xml.split("<exnode:mapping type=\"parity\">", -1).length - 1);

		depots[1].stop();
		assertTrue(lstcp(remote, local + "/one"));
		assertArrayEquals(data, Files.readAllBytes(new File(local, "one").toPath()));

		depots[2].stop();
		assertFalse(lstcp(remote, local + "/two"));
		assertFalse(new File(local, "two.partial").exists());
		depots[0].stop();
	}
}
