/*
 * Picks one capability from a set at random, and returns null for an empty set.
 */
package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;

import java.util.Random;

public class RandomDepotSelectionStrategy implements DepotSelectionStrategy {

	@Override
	public Capability getCapability(CapabilitySet caps) {
		// pick a random capability
		int nCaps = caps.getNumberOfCapabilities();
		if (nCaps == 0) {
			return null;
		}
		
		Random r = new Random();
		// With 3 capabilities nextInt yields 0 to 2, and the loop walks the set until index
		// matches; for example, 2 returns the third.
		int chosen = r.nextInt(nCaps);
		int index = 0;
		for (Capability cap : caps.getCapabilities()) {
			if (index == chosen) {
				return cap;
			}
			index++;
		}
		return null;
	}

}
