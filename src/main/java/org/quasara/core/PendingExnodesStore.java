/*
 * Process-wide registry of data mappings for allocations whose files are not yet finished, keyed
 * by the allocation's write capability as a string. addAllocations registers new allocations, and
 * getMapping and removeMapping look entries up and drop them. removeAllMappingsFromPendingList
 * clears the entries for completed slices and can also delete their depot allocations. Every
 * access to the map happens under the store's own lock.
 */
package org.quasara.core;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Capability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quasara.ibp.AllocationDetails;
import org.quasara.loci.AllocationUtil;
import org.quasara.loci.Mapping;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.IbpBlock;

public class PendingExnodesStore {
	private Map<String, DataMapping> dict = new HashMap<String, DataMapping>();
	/**
	 * The single shared instance; the private constructor leaves getPendingExnodes as the only way
	 * to reach it.
	 */
	private static final PendingExnodesStore pes = new PendingExnodesStore();
	//This store is used for tracking all the allocations and mappings that are created for files which are not yet completed
	
	private PendingExnodesStore() {}

	public static PendingExnodesStore getPendingExnodes() {
		return pes;
	}

	public synchronized Mapping getMapping(String cap) {
		return dict.get(cap);
	}

	public synchronized void removeMapping(String cap) {
		dict.remove(cap);
	}

	public void addAllocations(List<AllocationDetails> allocs) {

		for (AllocationDetails allocation : allocs) {
			DataMapping map = new DataMapping();
			map.setAllocation(allocation.getAllocation());
			// Records each allocation's parity size on its mapping as parity_slice_size metadata.
			map.add(new IntegerMetadata("parity_slice_size", allocation
					.getParitySize()));
			// Only the put is locked, so other threads can use the store between allocations of
			// one batch. A later allocation with the same write capability string replaces the
			// earlier mapping.
			synchronized (this) {
				dict.put(allocation.getAllocation().getWriteCapability()
						.toString(), map);
			}
		}
	}

	public synchronized void removeAllMappingsFromPendingList(boolean removeAllocsFromDepots,
			CompletedSliceList completed) {
		for (IbpBlock block : completed.getListOfTasks()) {
			if (removeAllocsFromDepots == true) {
				// Calling the synchronized getMapping here works because Java monitors are
				// reentrant and this method already holds the lock.
				Mapping map = getMapping(block.getCapability().toString());
				if (map != null) {
					AllocationUtil.deleteAllocation(map.getAllocation());
				}
			}

			Capability cap = block.getCapability();
			// The entry is dropped whether or not a mapping was found or its depot allocation
			// deleted.
			this.removeMapping(cap.toString());
		}

	}

	
	
	
	

}
