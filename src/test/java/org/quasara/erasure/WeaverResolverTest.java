package org.quasara.erasure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class WeaverResolverTest {

	/**
	 * Parity j of a stripe is the XOR of data (j + offset + kappa) mod n, as ParityGenerator makes it,
	 * and lives with data j, so a failed slice loses both. The equations, applied in order, must give
	 * back every lost data value.
	 */
	private void recovers(int ft, int n, int stripes, Integer... failed) throws Exception {
		Random random = new Random(ft * 100 + n);
		int[] data = new int[n * stripes];
		for (int i = 0; i < data.length; i++)
			data[i] = random.nextInt(256);
		WeaverEncoding w = new WeaverTable().getEncoding(ft, n);
		int[] parity = new int[data.length];
		for (int i = 0; i < data.length; i++)
			for (int k : w.getReturnedKappaVector())
				parity[i] ^= data[i / n * n + (i % n + w.getReturnedOffset() + k) % n];

		int[] known = data.clone();
		for (int f : failed)
			known[f] = -1;
		List<Solution> equations = new WeaverResolver(ft, n, new Vector<Integer>(Arrays.asList(failed))).reconstruct();
		assertEquals(failed.length, equations.size());
		for (Solution s : equations) {
			int value = 0;
			for (int p : s.getParityElementsAsIndices()) {
				assertEquals("uses lost parity " + p + " in " + s, false, Arrays.asList(failed).contains(p));
				value ^= parity[p];
			}
			for (int d : s.getDataElementsAsIndices()) {
				assertEquals("uses lost data " + d + " in " + s, true, known[d] >= 0);
				value ^= known[d];
			}
			known[s.getUnknown()] = value;
		}
		assertArrayEquals(data, known);
	}

	@Test
	public void equationsRebuildLostSlices() throws Exception {
		recovers(1, 3, 2, 4);
		recovers(2, 4, 3, 1, 4, 5);
		recovers(3, 6, 2, 6, 8, 11);
		recovers(3, 7, 1, 0, 3, 6);
	}

	@Test
	public void moreLossesThanTheLevelHaveNoEquations() throws Exception {
		// level 1 over 3: data 1 is only in parity 0, lost with data 0
		assertNull(new WeaverResolver(1, 3, Arrays.asList(4, 0, 1)).reconstruct());
	}
}
