/*
 * Checks Connection's IBP calls against two IbpDepots started fresh for each test and stopped
 * after it. It covers appending stores and offset loads, probing and changing attributes,
 * reference counting through manage, and copying bytes between depots. allocate gives each test
 * its own capabilities, with hard reliability and byte-array storage.
 */
package org.quasara.ibp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Depot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.IbpDepot;

public class ConnectionTest {
	private final IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(10, 10);
	private IbpDepot depotA, depotB;
	private Connection conn = new Connection(true);

	@Before
	public void startDepots() throws Exception {
		depotA = new IbpDepot(0);
		depotA.start();
		depotB = new IbpDepot(0);
		depotB.start();
	}

	@After
	public void stopDepots() throws Exception {
		depotA.stop();
		depotB.stop();
	}

	private SetOfCapabilities allocate(IbpDepot depot, int size) throws IBPException {
		return conn.allocate(new Depot("127.0.0.1", depot.getPort()), 0, 10, size,
				new IbpAttributes(3600, IbpProtocol.Reliability.IBP_HARD, IbpProtocol.StorageTypes.IBP_BYTEARRAY));
	}

	@Test
	public void storeThenLoadFromAnOffset() throws Exception {
		SetOfCapabilities caps = allocate(depotA, 10);
		assertEquals(4, conn.store(caps.getWriteCapability(), timer, "abcd".getBytes(), 4));
		// Stores append: the second write lands after "abcd", so the 10 bytes read "abcdefghij".
		assertEquals(6, conn.store(caps.getWriteCapability(), timer, "efghij".getBytes(), 6));
		byte[] buf = new byte[5];
		// Offset 3 and length 5 over "abcdefghij" give "defgh".
		assertEquals(5, conn.load(caps.getReadCapability(), timer, buf, 5L, 3L));
		assertArrayEquals("defgh".getBytes(), buf);
		try {
			// The allocation is already full at 10 bytes, so one more byte would exceed its size.
			conn.store(caps.getWriteCapability(), timer, "k".getBytes(), 1);
			fail("stored past the allocation's size");
		} catch (IBPException e) {
			assertEquals(IbpProtocol.IBP_E_WOULD_EXCEED_LIMIT, e.getError());
		}
	}

	@Test
	public void probeShowsWhatChangeSet() throws Exception {
		SetOfCapabilities caps = allocate(depotA, 100);
		conn.store(caps.getWriteCapability(), timer, new byte[30], 30);
		IbpProtocol.CapabilityStatus status = conn.manage(caps.getManageCapability(), timer,
				IbpProtocol.ManageCommand.IBP_PROBE, IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null);
		// The probed attributes are sent back with IBP_CHNG, keeping the reliability and type and
		// raising the duration to 5184000 seconds.
		status.setIbpAttributes(new IbpAttributes(5184000, status.getIbpAttributes().getReliability(), status.getIbpAttributes().getType()));
		conn.manage(caps.getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_CHNG, IbpProtocol.CapabilityTypes.IBP_READCAP, status);

		status = conn.manage(caps.getManageCapability(), timer,
				IbpProtocol.ManageCommand.IBP_PROBE, IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null);
		int left = status.getIbpAttributes().getDuration();
		// Some seconds can pass between the change and this probe, so the time left must lie in
		// (5183990, 5184000].
		assertTrue("seconds left " + left, left > 5183990 && left <= 5184000);
		assertEquals(IbpProtocol.IBP_HARD, status.getIbpAttributes().getReliability().getValue());
		// The current size is the 30 bytes stored, the max is the 100 allocated, and the read
		// count is the 1 that allocate leaves.
		assertEquals(30, status.getCurrentSize());
		assertEquals(100, status.getMaxSize());
		assertEquals(1, status.getReadRefCount());
	}

	@Test
	public void decrementToZeroFreesTheAllocation() throws Exception {
		SetOfCapabilities caps = allocate(depotA, 10);
		// INCR then DECR brings the count back to 1, so the allocation still exists and a
		// zero-length load returns 0.
		conn.manage(caps.getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_INCR, IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		conn.manage(caps.getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_DECR, IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		assertEquals(0, conn.load(caps.getReadCapability(), timer, new byte[1], 0L, 0L));
		// The second DECR takes the count from 1 to 0 and frees the allocation, so the next load
		// fails with IBP_E_CAP_NOT_FOUND.
		conn.manage(caps.getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_DECR, IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		try {
			conn.load(caps.getReadCapability(), timer, new byte[1], 1L, 0L);
			fail("loaded from a freed allocation");
		} catch (IBPException e) {
			assertEquals(IbpProtocol.IBP_E_CAP_NOT_FOUND, e.getError());
		}
	}

	@Test
	public void sendCopiesToAnotherDepot() throws Exception {
		SetOfCapabilities src = allocate(depotA, 10);
		SetOfCapabilities dst = allocate(depotB, 10);
		conn.store(src.getWriteCapability(), timer, "0123456789".getBytes(), 10);
		// Copies 4 bytes starting at source offset 3, "3456", and returns the number of bytes
		// moved.
		assertEquals(4, conn.copy(src.getReadCapability(), dst.getWriteCapability(), timer, timer, 4, 3));
		byte[] buf = new byte[4];
		// A second, default Connection reads the copy back from depot B.
		assertEquals(4, new Connection().load(dst.getReadCapability(), timer, buf, 4L, 0L));
		assertArrayEquals("3456".getBytes(), buf);
	}
}
