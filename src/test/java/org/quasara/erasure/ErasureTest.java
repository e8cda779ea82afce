/*
 * Checks Erasure's allocation sizes and DepotStrategy's handling of failing depots. Before each
 * test, four IbpDepots are started and listed in one DepotStoreStatic, and they are stopped after
 * it. sizes turns the AllocationDetails list into "size/paritySize" pairs, so one string states
 * the whole layout.
 */
package org.quasara.erasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.ibp.AllocationDetails;
import org.quasara.lserver.DepotStoreStatic;
import org.quasara.util.DepotInfo;

import standin.IbpDepot;

public class ErasureTest {
	private final List<IbpDepot> running = new ArrayList<IbpDepot>();
	private final DepotStoreStatic store = new DepotStoreStatic();

	@Before
	public void startDepots() throws Exception {
		for (int i = 0; i < 4; i++) {
			IbpDepot d = new IbpDepot(0);
			d.start();
			running.add(d);
			// Every depot is listed on localhost with resource 0 in the store that both Erasure
			// and DepotStrategy draw from.
			store.add_depot("127.0.0.1", d.getPort(), "127.0.0.1", 0, new int[] { 0 });
		}
	}

	@After
	public void stopDepots() throws Exception {
		for (IbpDepot d : running)
			d.stop();
	}

	private String sizes(int nDepots, int ft, int blockSize, long fileSize) throws Exception {
		StringBuilder out = new StringBuilder();
		// The final argument 3600 is passed the same way in every call, so only the first four
		// arguments vary between the cases.
		for (AllocationDetails a : new Erasure(nDepots, store, ft, blockSize, fileSize, 3600).requestSpaceAllocation())
			out.append(a.getSize()).append('/').append(a.getParitySize()).append(' ');
		return out.toString().trim();
	}

	/**
	 * Worked case for 3 depots, 1000-byte blocks and 7000 bytes. Six full blocks fill two stripes,
	 * and the last 1000 bytes are cut in slices of 1000/2 + 1 = 501, which leaves 501, 499 and 0.
	 * Every slice in that stripe keeps parity size 501, and -1 marks no parity.
	 */
	@Test
	public void sliceAndParitySizes() throws Exception {
		// full stripes of nDepots x blockSize, then the rest split in slices of rest/(n-1)+1
		assertEquals("1000/1000 1000/1000 1000/1000 1000/1000 1000/1000 1000/1000 501/501 499/501 0/501",
				sizes(3, 1, 1000, 7000));
		// without redundancy: blocks and a remainder, no parity
		assertEquals("1000/-1 1000/-1 500/-1", sizes(3, 0, 1000, 2500));
	}

	@Test
	public void badDepotsAreSkipped() throws Exception {
		DepotStrategy s = new DepotStrategy(store, 4);
		DepotInfo[] ds = store.get_depots();
		// depot 0 fails twice: it leaves the rotation once, and all the others stay in it
		s.addBadDepot(ds[0], 0);
		s.addBadDepot(ds[0], 0);
		TreeSet<Integer> used = new TreeSet<Integer>();
		// Twelve draws pass each remaining depot several times, so a depot missing from the set
		// was skipped rather than just not reached.
		for (int i = 0; i < 12; i++)
			used.add(s.getNextDepotInfo().getIBPPort());
		assertEquals(new TreeSet<Integer>(List.of(ds[1].getIBPPort(), ds[2].getIBPPort(), ds[3].getIBPPort())), used);
		// With depots 1 and 2 also bad, depot 3 is the only one left to draw.
		s.addBadDepot(ds[1], 0);
		s.addBadDepot(ds[2], 0);
		assertEquals(ds[3].getIBPPort(), s.getNextDepotInfo().getIBPPort());
		s.addBadDepot(ds[3], 0);
		// With every depot bad, the strategy throws IllegalStateException instead of returning
		// one.
		try {
			s.getNextDepotInfo();
			fail("a depot drawn when all are bad");
		} catch (IllegalStateException e) {
		}
	}
}
