package org.quasara.core;

import java.io.Serializable;
import java.util.List;

import org.quasara.erasure.Erasure;
import org.quasara.ibp.AllocationDetails;
import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Value;

/** 
 * @brief The AllocateFileTransaction class allows to allocate space on depots
 * 
 *
 */
public class AllocateFileTransaction implements Transaction {
	/** The total size (in bytes) of the file to allocate */
	private final long totalSize;
	/** The block size (in bytes) of the file to allocate */
	private final int blockSize;
	/** The lease duration (in s) the user asks to get on allocations*/
	private final int duration;
	/** The number of depots that the system needs */
	private final int nDepotsNeeded;
	/** The redundancy level with which the file is built */
	private final int redundancyLevel ;
	/** The set of depots to use */
	private final DepotStore depots;
/**
 *  @brief Create a new Transaction to allocate space
 * @param size The total size (in bytes)
 * @param blockSize  The block size (in bytes)
 * @param duration 	The duration (in s)
 * @param depots The other depots of the system
 * @param redundancyLevel The redundancy level
 * @param nDepotsNeeded the number of depots that the system needs
 */
	public AllocateFileTransaction( long size,
			int blockSize,
			int duration,
			DepotStore depots,
			int redundancyLevel, 
			int nDepotsNeeded, 
			String request_type
			 ) {
		this.totalSize = size;
		this.blockSize = blockSize;
		this.depots = depots;
		this.duration = duration;
		this.nDepotsNeeded = nDepotsNeeded;
		this.redundancyLevel = redundancyLevel;
	}
	

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#begin()
	 */
	public void begin() {
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#commit()
	 */
	public void commit() {
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#perform()
	 */
	public Request perform() {
		Request response = null;
		Log.info("We've got " + depots.getDepotCount() + " depots and we need " + nDepotsNeeded);
		// Too few depots gives a failure reply before any space is requested.
		if (depots.getDepotCount() < nDepotsNeeded) {
			return LStoreRequests.createBasicReply(false);
		} else {
			Erasure er = new Erasure(nDepotsNeeded, depots, redundancyLevel, blockSize, totalSize, duration);
			List<AllocationDetails> allocs;
			try {
				allocs = er.requestSpaceAllocation();
				// Allocations are recorded as pending only after the request returns. An exception
				// from either call gives a failure reply, and nothing is added to the response.
				PendingExnodesStore.getPendingExnodes().addAllocations(allocs);
			} catch (Exception e) {
				e.printStackTrace();
				return LStoreRequests.createBasicReply(false);
			}
			response = LStoreRequests.createBasicReply(true);
			// Reports the depot count the erasure object accepted, taken after the allocation has
			// run.
			response.addAttribute("number of depots", Integer.toString(er.getNumberOfDepotsallowed()));
			// The returned list must be Serializable, or this cast throws ClassCastException.
			response.setData(new Value((Serializable)allocs));
		}
		return response;
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#release()
	 */
	public void release() {
	}

	/* (non-Javadoc)
	 * @see org.quasara.net.Transaction#rollback()
	 */
	public void rollback() {
	}
}
