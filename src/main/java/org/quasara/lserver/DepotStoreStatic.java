/*
 * In-memory DepotStore holding DepotInfo records in a Vector, where a depot is identified by its
 * IBP host and port and duplicates are ignored on add. Every public method that reads or changes
 * the list directly is synchronized on the store. The LUN variants ignore the LUN and delegate to
 * the overall methods, so the store acts as one undivided set.
 */
package org.quasara.lserver;

import edu.utk.cs.loci.ibp.Depot;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.quasara.util.DepotInfo;

public class DepotStoreStatic implements Serializable, DepotStore {

	private static final long serialVersionUID = -5688970356232164217L;

	private Vector<DepotInfo> depots;

	public DepotStoreStatic() {
		depots = new Vector<DepotInfo>();
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#add_depot(java.lang.String, int, java.lang.String, int, int[])
	 */
	@Override
	public synchronized void add_depot(String ibpHost, int ibpPort, String lDepotHost, int lDepotPort,
			int[] resources) {
		if (!depotInList(ibpHost, ibpPort)) {
			DepotInfo newdepot = new DepotInfo(ibpHost, ibpPort, lDepotHost,
					lDepotPort, resources);
			depots.add(newdepot);
		}
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#remove_depot(java.lang.String, int)
	 */
	@Override
	public synchronized void remove_depot(String host, int port) {
		DepotInfo scapeGoat = null;
		for (DepotInfo d : depots) {
			if (d.getIBPHost().equals(host) && d.getIBPPort() == port) {
				scapeGoat = d;
				break;
			}
		}
		// If no depot matched, scapeGoat stays null and the remove finds nothing, since the add
		// methods never store null.
		depots.remove(scapeGoat);
	}
	
	public synchronized void remove_depot(DepotInfo scapeGoat) {
		// Matching here uses DepotInfo.equals rather than the host-and-port test that the add
		// methods use.
		depots.remove(scapeGoat);
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#get_depots()
	 */
	@Override
	public synchronized DepotInfo[] get_depots() {
		// Returns a copy, so callers such as DepotQueryThread can remove depots while iterating
		// over the result.
		return depots.toArray(new DepotInfo[depots.size()]);
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#getDepotInfo(edu.utk.cs.loci.ibp.Depot)
	 */
	@Override
	public synchronized DepotInfo getDepotInfo(Depot depot) throws Exception {
		// Building an InetSocketAddress attempts name resolution, so a hostname and its resolved
		// address can match here, whereas depotInList compares host strings exactly. Throws rather
		// than returning null when nothing matches.
		InetSocketAddress wanted = new InetSocketAddress(depot.getHost(),
				depot.getPort());
		for (DepotInfo di : depots) {
			InetSocketAddress candidate = new InetSocketAddress(
					di.getIBPHost(), di.getIBPPort());
			if (wanted.equals(candidate)) {
				return di;
			}

		}
		throw new Exception("Could not find depot in store");
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#getDepotCount()
	 */
	@Override
	public synchronized int getDepotCount() {
		return depots.size();
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#add_depot(org.quasara.util.DepotInfo)
	 */
	@Override
	public synchronized void add_depot(DepotInfo d) {
		// Duplicates are judged by host and port, as in the other add_depot: a depot the watchdog
		// puts back may have been registered again meanwhile.
		if (!depotInList(d.getIBPHost(), d.getIBPPort())) {
			depots.add(d);
		}
	}

	/**
	 * The caller must hold the store's lock; both callers are synchronized add methods.
	 */
	private boolean depotInList(String host, int port) {
		for (DepotInfo d : depots) {
			if (d.getIBPHost().equals(host) && d.getIBPPort() == port) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DepotInfo[] get_depots(String lun) {
		return get_depots();
	}

	@Override
	public int getDepotCount(String lun) {
		return getDepotCount();
	}

}
