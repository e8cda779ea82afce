/*
 * Read-only DepotStore view built from a StorCore server: the add and remove methods do nothing,
 * and getDepotInfo returns null. Each count or listing call opens a new remote client and picks
 * the volume whose label equals the LUN, ignoring case. It then fetches that volume's resources
 * and groups them into a fresh DepotStoreStatic with one DepotInfo per host and port. A
 * StorCoreConnectionException yields a count of 0 or an empty array instead of propagating.
 */
package org.quasara.lserver;

import com.nevoanetworks.storcore.commons.Resource;
import com.nevoanetworks.storcore.commons.Volume;
import com.nevoanetworks.storcore.remoteclient.StorCoreConnectionException;
import com.nevoanetworks.storcore.remoteclient.StorCoreRemotingClient;

import edu.utk.cs.loci.ibp.Depot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.quasara.util.DepotInfo;

public class DepotStoreStorCore implements DepotStore {
	
	private String storCoreServer;
	
	public DepotStoreStorCore(String storCoreServer) {
		this.storCoreServer = storCoreServer; 
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#add_depot(java.lang.String, int, java.lang.String, int, int[])
	 */
	@Override
	public void add_depot(String ibpHost, int ibpPort, String lDepotHost,
			int lDepotPort, int[] resources) {

	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#remove_depot(java.lang.String, int)
	 */
	@Override
	public void remove_depot(String host, int port) {

	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#remove_depot(org.quasara.util.DepotInfo)
	 */
	@Override
	public void remove_depot(DepotInfo scapeGoat) {

	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#add_depot(org.quasara.util.DepotInfo)
	 */
	@Override
	public void add_depot(DepotInfo d) {

	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#getDepotCount(java.lang.String)
	 */
	@Override
	public int getDepotCount(String lun) {
		
		DepotStore d = this.getDepots(lun);
		if(d!=null) {
			return d.getDepotCount();
		} else {
			return 0;
		}
		
		
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#getDepotCount()
	 */
	@Override
	public int getDepotCount() {
		// The no-argument forms pass an empty LUN string to the per-LUN form, which goes through
		// the same label matching.
		return this.getDepotCount("");
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#getDepotInfo(edu.utk.cs.loci.ibp.Depot)
	 */
	@Override
	public DepotInfo getDepotInfo(Depot depot) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#get_depots()
	 */
	@Override
	public DepotInfo[] get_depots() {
		return this.get_depots("");
	}

	/* (non-Javadoc)
	 * @see org.quasara.lserver.DepotStore#get_depots(java.lang.String)
	 */
	@Override
	public DepotInfo[] get_depots(String lun) {
		DepotStore d = this.getDepots(lun);
		if(d!=null) {
			return d.get_depots();
		} else {
			return new DepotInfo[0];
		}
		
	}

	/**
	 * Returns null only when the StorCore connection fails; nothing is cached, so every call
	 * repeats the remote round trips.
	 */
	private DepotStore getDepots(String lunDescriptor) {
		try {
			StorCoreRemotingClient storCore = new StorCoreRemotingClient(this.storCoreServer);
			List<Volume> vols = storCore.getVolumes();
			Volume vol = null;
			for(Volume aVolume: vols) {
				if(aVolume.getLabel().equalsIgnoreCase(lunDescriptor)) {
					vol = aVolume;
					break;
				}
			}
			// If no label matches, the empty string is passed to getResources in place of a volume
			// label.
			String theVolume = "";
			if(vol != null) {
				theVolume = vol.getLabel();
			}
			List<Resource> resources = storCore.getResources(theVolume);
			return this.groupResourcesByDepot(resources);
		} catch (StorCoreConnectionException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private DepotStore groupResourcesByDepot(List<Resource> resources) {
		
		// Keys are host:port strings, so resources that share a host and port land in one list,
		// kept in their order of appearance.
		Map<String, List<Integer>> dictionary = new HashMap<String, List<Integer>>();
		for(Resource res: resources) {
			String depotId = new String(res.getHost() + ":" + res.getPort());
			if(dictionary.containsKey(depotId))	{
				dictionary.get(depotId).add(res.getResourceID());
			} else {
				Vector<Integer> resList = new Vector<Integer>();
				resList.add(res.getResourceID());
				dictionary.put(depotId, resList);
			}
		}
		DepotStore store = new DepotStoreStatic();
		for(String depotId: dictionary.keySet()) {
			String[] decoded = depotId.split(":");
			// The host part is cut at the first slash: a key "a/b:6714" splits into "a/b" and
			// "6714", giving name "a" and port 6714. The lDepot host and port are left as "" and
			// 0.
			String depotName = decoded[0].split("/")[0];
			int[] resourceArray = this.makeIntArray(dictionary.get(depotId));
			DepotInfo info = new DepotInfo(depotName, Integer.parseInt(decoded[1]), "", 0, resourceArray);
			store.add_depot(info);
		}
		return store;
		
	}
	
	/**
	 * Unboxes each Integer into a primitive array sized to the list.
	 */
	private int[] makeIntArray(List<Integer> list) {
		int [] out = new int[list.size()];
		int i=0;
		for(Integer n: list) {
			out[i++]=n;
		}
		return out;
	}

}
