/*
 * Contract for a collection of DepotInfo records that can be added, removed, listed and counted,
 * either overall or for a named LUN.
 */
package org.quasara.lserver;

import edu.utk.cs.loci.ibp.Depot;

import org.quasara.util.DepotInfo;

public interface DepotStore {

	public abstract void add_depot(String ibpHost, int ibpPort, String lDepotHost,
			int lDepotPort, int[] resources); 
	
	public abstract void remove_depot(String host, int port);
	
	public abstract void remove_depot(DepotInfo scapeGoat);
	
	public abstract DepotInfo[] get_depots();
	
	public abstract DepotInfo[] get_depots(String lun);
	
	/**
	 * Implementations differ when there is no match: the static store throws, while the StorCore
	 * store returns null.
	 */
	public abstract DepotInfo getDepotInfo(Depot depot) throws Exception;
	
	public abstract int getDepotCount();
	
	public abstract int getDepotCount(String lun);

	public abstract void add_depot(DepotInfo d);

}
