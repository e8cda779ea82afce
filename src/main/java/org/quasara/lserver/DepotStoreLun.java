/*
 * DepotStore holding a private snapshot of another store's depots for one LUN. The depots are
 * copied into a DepotStoreStatic when it is constructed, and every method then delegates to that
 * copy.
 */
package org.quasara.lserver;

import edu.utk.cs.loci.ibp.Depot;

import org.quasara.util.DepotInfo;

/**
 * A DepotStore backed up by a static list which corresponds to a specific LUN.
 */
public class DepotStoreLun implements DepotStore {

	private DepotStore depotstore;

	/**
	 * The source store is read once here and not kept, so later changes to it are not seen, and
	 * adds or removes made here never reach it.
	 */
	public DepotStoreLun(DepotStore ds, String lun) {
		this.depotstore = new DepotStoreStatic();
		for (DepotInfo di : ds.get_depots(lun)) {
			this.depotstore.add_depot(di);
		}
	}

	@Override
	public void add_depot(String ibpHost, int ibpPort, String lDepotHost, int lDepotPort, int[] resources) {
		depotstore.add_depot(ibpHost, ibpPort, lDepotHost, lDepotPort, resources);
	}

	@Override
	public void add_depot(DepotInfo d) {
		depotstore.add_depot(d);
	}

	@Override
	public int getDepotCount() {
		return depotstore.getDepotCount();
	}

	@Override
	public DepotInfo getDepotInfo(Depot depot) throws Exception {
		return depotstore.getDepotInfo(depot);
	}

	@Override
	public DepotInfo[] get_depots() {
		return depotstore.get_depots();
	}

	@Override
	public DepotInfo[] get_depots(String lun) {
		// The LUN is passed on, but the inner static store ignores it and returns every copied
		// depot.
		return depotstore.get_depots(lun);
	}

	@Override
	public void remove_depot(String host, int port) {
		depotstore.remove_depot(host, port);
	}

	@Override
	public void remove_depot(DepotInfo scapeGoat) {
		depotstore.remove_depot(scapeGoat);
	}

	@Override
	public int getDepotCount(String lun) {
		return depotstore.getDepotCount(lun);
	}

}
