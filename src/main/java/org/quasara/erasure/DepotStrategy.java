package org.quasara.erasure;

import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.quasara.core.Resource;
import org.quasara.lserver.DepotStore;
import org.quasara.util.DepotInfo;

/**
 * The depot allocation strategy, this class has knowledge of the
 * depots present, and allocates slices to these depots. In addition it can 
 * dynamically exclude depots from consideration in case of errors.
 */
public class DepotStrategy {
	/**
	 * A random object for position the initial depot in the depot array to allocate to.
	 */
	private static Random gen = new Random();
	/**
	 * The last depot offset that was used for an allocation.
	 */
	private int lastDepot;
	/**
	 * The DepotStore object that is used to fetch available depots.
	 */
	private DepotStore depots;
	/**
	 * The number of depots requested, which will apply to all allocations.
	 */
	private int depotsRequested;
	/**
	 * A list of bad depots, those in this list will be ignored.
	 */
	private List<Resource> badDepots;
	
	/**
	 * Constructs a new DepotStrategy object.
	 * @param d The depot store containing the IBP depots available.
	 * @param numDepotReq The number of depots which will be requested.
	 */
	public DepotStrategy(DepotStore d, int numDepotReq) {
		badDepots = new Vector<Resource>();
		depots = d;
		depotsRequested = numDepotReq;
		// The starting offset is random so that separate strategies spread their first allocations
		// across the depots. Random.nextInt throws when the usable count is zero or less, so a
		// store with no usable depots fails here.
		lastDepot = gen.nextInt(getNumberOfDepotsAvailable());
	}
	
	/**
	 * Returns the number of depots requested in this allocation.
	 * @return The number of depots requested in this allocation.
	 */
	public int getNumberOfDepots() {
		// Caps the request at the usable count. For example, 8 requested with 6 depots and 1
		// marked bad gives 5.
		if (depotsRequested <= getNumberOfDepotsAvailable()) {
			return depotsRequested;
		} else {
			return getNumberOfDepotsAvailable();
		}
	}
	
	/**
	 * Gets the next depot that an allocation should be made on.
	 * @return A DepotInfo object of the next depot.
	 */
	public DepotInfo getNextDepotInfo() {
		DepotInfo depot = null;
		// The depot array is re-read on every pass, and the offset keeps advancing until the drawn
		// depot is not found in the bad list. With every depot bad there is none to draw.
		if (getNumberOfDepotsAvailable() <= 0)
			throw new IllegalStateException("No usable depots left");
		do {
			DepotInfo[] ds = depots.get_depots();
			depot = ds[getNextDepot()];
		} while(isBadDepot(depot));
		return depot;
	}	
	
	/**
	 * True if a bad entry names this depot's host and port and one of its resources.
	 */
	private boolean isBadDepot(DepotInfo depot) {
		for (Resource r : badDepots) {
			if (depot.contains(r.getDepot(), Integer.toString(r.getRid())))
				return true;
		}
		return false;
	}
	
	/**
	 * Gets the next depot offset for an allocation, wrapping around at the
	 * number of depots.
	 * @return The index of a depot to allocate on.
	 */
	private int getNextDepot() {
		// Returns the current offset and then advances it. The wrap uses the whole depot count, so
		// with 6 depots the offsets cycle 0 to 5 and bad ones are skipped by getNextDepotInfo.
		int r = lastDepot++;
		lastDepot %= depots.get_depots().length;
		return r;
	}
	
	/**
	 * Gets the number of depots available to allocate to.
	 * @return The number of depots as an int.
	 */
	public int getNumberOfDepotsAvailable() {
		// Each depot marked bad lowers this by one.
		return depots.get_depots().length - badDepots.size();
	}
	
	/**
	 * Adds a bad depot resource, this resource will be ignored in future allocations.
	 * @param badDepot The bad depot in the form of a DepotInfo.
	 * @param resource The resource offset into the given bad depot.
	 */
	public void addBadDepot(DepotInfo badDepot, int resource) {
		// The entry is stored as a Resource built from host, port and resource, not as the
		// DepotInfo itself. A depot already bad is not counted again.
		if (!isBadDepot(badDepot))
			badDepots.add(new Resource(resource, badDepot.getIBPHost(), badDepot.getIBPPort())); 
	}
}
