package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;

import java.util.Arrays;
import java.util.Vector;

/**
 * Prefers the first capability whose host and port match one of the given depots, and otherwise
 * falls back to random selection.
 */
public class LunDepotSelectionStrategy implements DepotSelectionStrategy {
	private DepotSelectionStrategy fallbackStrategy = new RandomDepotSelectionStrategy();
	private Vector<Depot> depotsInLun;
	
	/**
	 * A null array turns the preference off. An empty array keeps it on but never matches.
	 */
	public LunDepotSelectionStrategy(Depot[] depots) {
		if (depots == null) {
			depotsInLun = null;
		} else {
			this.depotsInLun = new Vector<Depot>(Arrays.asList(depots));
		}
	}

	@Override
	public Capability getCapability(CapabilitySet caps) {
		// use the fallback strategy if no LUN depots were given
		if (depotsInLun == null) {
			return fallbackStrategy.getCapability(caps);
		}

		// check LUNs for matches
		for (Capability cap : caps.getCapabilities()) {
			// Each Depot here is a new object, so the match relies on Depot's equals.
			Depot depot = new Depot(cap.getHost(), cap.getPort());
			if (depotsInLun.contains(depot)) {
				// this depot is in a LUN.  Use it.
				return cap;
			}
		}
            
		// none of the colliding depots are in a LUN.  Do random selection.
		return fallbackStrategy.getCapability(caps);
	}

}
