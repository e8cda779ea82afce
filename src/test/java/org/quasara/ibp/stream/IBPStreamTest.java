/*
 * Writes data through IBPOutputStream to IbpDepots and reads it back through IBPInputStream and
 * through Reader and StreamReader listeners. It then stops a depot mid-use to show that each path
 * ends in an error instead of waiting. The exnode XML that getExNodeData returns after close is
 * the only link from writer to readers. stop waits until the depot's port refuses connections, so
 * a later read cannot reach a depot that is still closing.
 */
package org.quasara.ibp.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Depot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Random;

import org.junit.Test;
import org.quasara.loci.XmlToExnode;

import standin.IbpDepot;

public class IBPStreamTest {
	@Test
	public void whatTheOutputStreamWritesTheInputStreamReadsBack() throws Exception {
		IbpDepot a = new IbpDepot(0), b = new IbpDepot(0);
		a.start();
		b.start();
		byte[] data = new byte[10000];
		new Random(2).nextBytes(data);

		// Two depots and a 4096-byte block size, so the 10000 bytes span three blocks.
		IBPOutputStream out = new IBPOutputStream(new Depot[] { new Depot("127.0.0.1", a.getPort()), new Depot("127.0.0.1", b.getPort()) });
		out.setBlockSize(4096);
		out.write(data, 0, 6000);
		out.write(data, 6000, 4000);
		out.close();
		// The exnode is taken only after close, once every block has been written.
		String xml = out.getExNodeData();

		// Reads the same exnode twice, first with 2 reader threads and then with 1.
		for (int threads = 2; threads > 0; threads--) {
			IBPInputStream in = new IBPInputStream(XmlToExnode.toExnode(xml), threads);
			assertEquals(10000, in.getLength());
			byte[] back = new byte[10000];
			int got = in.read(back, 0, 100);
			// After the first read of up to 100 bytes, at least the rest of the first 4096-byte
			// block must be ready.
			assertTrue(in.available() >= 4096 - got);
			// read may return fewer bytes than asked, so it loops until all 10000 are in.
			while (got < back.length)
				got += in.read(back, got, back.length - got);
			assertArrayEquals(data, back);
			// At the end both read forms give -1 and nothing is left available.
			assertEquals(-1, in.read(back));
			assertEquals(-1, in.read());
			assertEquals(0, in.available());
		}
		a.stop();
		b.stop();
	}

	/** The depot's accept thread lets go of the port a moment after stop. */
	private static void stop(IbpDepot depot) throws Exception {
		depot.stop();
		try {
			for (;;) {
				// Each connect that still succeeds is closed and retried after 10 ms. The first
				// ConnectException means the port has been released and ends the loop.
				new Socket("127.0.0.1", depot.getPort()).close();
				Thread.sleep(10);
			}
		} catch (ConnectException e) {
		}
	}

	/**
	 * Collects every buffer it is handed and keeps the last error, so a test can check both once
	 * the read returns.
	 */
	private static class Listener implements ReadInterested {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		Exception error;

		public void writeBuffer(ByteBuffer buf) {
			// Drains the buffer byte by byte, leaving no bytes remaining in it.
			while (buf.hasRemaining())
				got.write(buf.get());
		}

		public void errorOcurred(Exception e) {
			error = e;
		}

		public void finishRead() {
		}
	}

	@Test(timeout = 30000)
	public void theReadersGiveEachListenerTheDataOrTheError() throws Exception {
		IbpDepot a = new IbpDepot(0);
		a.start();
		byte[] data = new byte[10000];
		new Random(3).nextBytes(data);
		IBPOutputStream out = new IBPOutputStream(new Depot("127.0.0.1", a.getPort()));
		out.setBlockSize(4096);
		out.write(data);
		out.close();
		Exnode exnode = XmlToExnode.toExnode(out.getExNodeData());

		Listener first = new Listener(), second = new Listener(), streamed = new Listener();
		Reader reader = new Reader(2);
		// Both listeners on one Reader must each receive the whole file, checked byte for byte
		// below.
		reader.addReadInterested(first);
		reader.addReadInterested(second);
		reader.read(exnode, 4096, 1, 5);
		reader.close();
		StreamReader streamReader = new StreamReader(2, 1000);
		streamReader.addReadInterested(streamed);
		streamReader.read(exnode, 1, 5);
		// The assertions follow the reads directly, so the data must already be with the listeners
		// when read returns.
		assertArrayEquals(data, first.got.toByteArray());
		assertArrayEquals(data, second.got.toByteArray());
		assertArrayEquals(data, streamed.got.toByteArray());

		stop(a);
		// The same StreamReader, read again after its depot stopped, hands its listener an error
		// instead of data.
		streamReader.read(exnode, 1, 5);
		assertNotNull(streamed.error);
	}

	@Test(timeout = 30000)
	public void aDepotThatStopsIsAnErrorNotAHang() throws Exception {
		IbpDepot a = new IbpDepot(0);
		a.start();
		Depot depot = new Depot("127.0.0.1", a.getPort());
		IBPOutputStream out = new IBPOutputStream(depot);
		out.setBlockSize(4096);
		out.write(new byte[6000]);
		out.close();
		String xml = out.getExNodeData();
		IBPOutputStream failing = new IBPOutputStream(depot);
		failing.write(new byte[100]);
		// The depot stops between this upload's write and its close, so close cannot finish and
		// getExNodeData throws SerializeException.
		stop(a);
		failing.close();
		try {
			failing.getExNodeData();
			fail("an upload that failed gave an exnode");
		} catch (SerializeException e) {
		}

		// The first exnode was written in full, but its depot is gone. The first read throws
		// IOException, and the 30-second timeout turns a hang into a failure.
		IBPInputStream in = new IBPInputStream(XmlToExnode.toExnode(xml), 2);
		try {
			in.read();
			fail("a block that could not be read gave data");
		} catch (IOException e) {
		}
	}
}
