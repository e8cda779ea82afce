package org.quasara.erasure;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;

import java.util.LinkedList;
import java.util.List;

import org.quasara.ibp.AllocationDetails;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.lserver.DepotStore;
import org.quasara.util.DepotInfo;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;

/**
 * Allocates the IBP space for the data and parity slices of a file.
 */
public class Erasure {
  /**
   * The same limit applies both to whole-file attempts and to retries of a single slice.
   */
  private static final int IBP_RETRIES = 4;
	private final int blockSize;

	private int duration;
  private int faultTolerance;
	private int ndepots;
	private long fileSize;
	private DepotStrategy strategy;

	/**
	 * An ft of zero selects plain striping with no parity. bs is the data slice size and fs the
	 * total file size, in the same units.
	 */
	public Erasure(int nDepots, DepotStore d, int ft, int bs, long fs, int dur) {
		ndepots = nDepots;
		strategy = new DepotStrategy(d, ndepots);
		faultTolerance = ft;
		blockSize = bs;
		duration = dur;
		fileSize = fs;
	}

	public int getNumberOfDepotsallowed() {
		return strategy.getNumberOfDepots();
	}

	private AllocationDetails allocSlice(long size, long paritySize) throws Exception {
		DepotInfo dep = strategy.getNextDepotInfo();
		return allocateBlock(dep, size, duration, paritySize);
	}

	/**
	 * Allocate space for a file
	 * 
	 * @return List of the allocations made for the file
	 */
	public List<AllocationDetails> requestSpaceAllocation() throws Exception {
		List<AllocationDetails> output = new LinkedList<AllocationDetails>();
		int retries = 0;
		// Before each retry, every allocation made in the failed attempt is released and a fresh
		// list is used, so a failed attempt keeps no partial allocations. The depot that failed
		// has already been added to the bad list by allocateBlock.
		while (retries < IBP_RETRIES) {
			try {
				return getSpaceAllocation(output);
			} catch(Exception e) {
				for (AllocationDetails details : output) {
					// If releasing throws, the exception leaves this method and the remaining
					// retries are not attempted.
					trimCapability(details.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_MANAGECAP));
				}
				output = new LinkedList<AllocationDetails>();
				retries++;
			}
		}
		throw new Exception("Unable to allocate file after "+retries+" tries.");
	}

	private List<AllocationDetails> getSpaceAllocation(List<AllocationDetails> output) throws Exception {
		if (faultTolerance == 0) 
			doFaultToleranceZero(output);
		else {
			// Only the parity path checks depot counts. A reduced ndepots stays in effect for
			// later retries.
			if ( strategy.getNumberOfDepotsAvailable() < ndepots)
				handleMoreDepotsRequestedThanAvailable();
			// For example, with fileSize 10000, ndepots 4 and blockSize 1000, this makes
			// 4*(10000/4000) = 8 full-stripe slices and a 2000 remainder. ndepots*blockSize is
			// multiplied as int.
			allocateAll(output);
		}
		return output;
	}

	private void trimCapability(Capability mgmt) throws Exception {
		try {
			Log.info("Deleting allocation...");
			IbpConnector conn = new Connection();
			IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer(30, 30);
			// Decrements the read-capability count through the manage capability.
			conn.manage(mgmt, timeout, IbpProtocol.ManageCommand.IBP_DECR,
					IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		} catch (IBPException e) {
			// An IBP error code of -4 is ignored, so the release counts as done. Any other code is
			// rethrown wrapped.
			if (e.getError() != IbpProtocol.IBP_E_CAP_NOT_FOUND)
				throw new Exception(e);
		}
	}

	/**
	 * Handles the case where more depots were requested than are available,
	 * by falling back to the exact stripe size of the encoding when that is
	 * smaller than both the requested and the available depot count.
	 * @throws Exception
	 */
	private void handleMoreDepotsRequestedThanAvailable() throws Exception {
		WeaverEncoding w = new WeaverTable().getEncoding(faultTolerance, ndepots);
		// Narrows only when the exact stripe size is strictly below both counts. For example, with
		// 10 requested and 8 available, a stripe size of 6 sets ndepots to 6, while a stripe size
		// of 8 throws.
		if (w.getExactStripeSize() < ndepots && w.getExactStripeSize() < strategy.getNumberOfDepotsAvailable()) {
			ndepots = w.getExactStripeSize();
		} else {
			throw new Exception("Not enough available depots: " 
				+ strategy.getNumberOfDepotsAvailable() + ". " + ndepots +" requested");
		}
	}

	/**
	 * Performs all allocations, by allocating all full stripes and any partial 
	 * stripe.
	 * @param output The output list to add allocations to.
	 * @throws Exception Throws an exception if an error occurs creating the allocations.
	 */
	private void allocateAll(List<AllocationDetails> output) throws Exception {
		//Determine the number of blocks in the full stripes that will be created for the file being uploaded
		long numblocks = ndepots * (fileSize/(ndepots * blockSize)); 
		//Allocates all the block for full stripes
		allocateBlocksForFullStripes(numblocks, blockSize, output);
		//Computes the total number of bytes that will be left from the file, which will
		// Fill a partial stripe
		long remainder = fileSize - (blockSize * numblocks);
		//Allocates data and parity for the partial stripe
		allocateBlocksForShortStripes(remainder, ndepots, output);
	}
	
	/**
	 * This method allocated the space required for the short strip.
	 * @param remainder The size of the short stripe, it is incorrect to have a remainder slice that is
	 * large enough to fill the entire stripe.
	 * @param depotcount The maximum depot count for the file.
	 * @param output A list to add the allocated blocks to.
	 * @throws Exception Throws an exception if it cannot allocate the given blocks.
	 */
	private void allocateBlocksForShortStripes(long remainder, int depotcount, List<AllocationDetails> output) throws Exception {
		// Each slice is at most remainder/(depotcount-1)+1. For example, a remainder of 2000 over
		// 4 depots gives 667, 667, 666 and 0. A depotcount of 1 divides by zero.
		long todo = remainder; //Sets todo to be the amount of the file left to allocate
		// sets parity slice size to the size of a data slice for the short stripe.
		long parity_size = remainder/(depotcount - 1) + 1;
		long thisSlice = parity_size;
		for (int i = 0; i < depotcount; i++) {
			 //Never allocate more than what is left of the remainder.
			if (thisSlice > todo) {
			   thisSlice = todo;
			}
			// Every depot still gets a slice, even one of size 0, and each slice records
			// parity_size.
			output.add(allocSlice(thisSlice, parity_size));
			todo -= thisSlice;
		}
	}
	
	/**
	 * This method allocates the space for a set of full stripes.
	 * @param blockCount The number of blocks to allocate, this total should be equal to the number of stripes 
	 * multiplied by the data slice size.
	 * @param blockSize The data slice size.
	 * @param out The list to allocate the list to.
	 * @throws Exception Throws an exception if the allocations cannot be created.
	 */
	private void allocateBlocksForFullStripes(long blockCount, long blockSize, List<AllocationDetails> out) throws Exception {
		for (int i = 0; i < blockCount; i++) { //For each block in the to be allocated.
			// In full stripes, data and parity slices are both blockSize.
			out.add(allocSlice(blockSize, blockSize)); //allocate space on a depot
		}
	}

	private void doFaultToleranceZero(List<AllocationDetails> output) throws Exception {
		// For example, fileSize 2500 with blockSize 1000 gives two slices of 1000 and one of 500,
		// each recording parity size -1. A fileSize of 0 makes no allocations.
		for (int i = 0; i < fileSize/blockSize; i++) {
			output.add(allocSlice(blockSize, -1));
		}
		if (fileSize%blockSize != 0)
			output.add(allocSlice(fileSize%blockSize, -1));
	}

	/**
	 * Allocate space for a single file slice
	 * 
	 * @param di
	 *          The depot to allocate on
	 * @param allocsize
	 *          Size of the space requested from IBP
	 * @param duration
	 *          The length of the time requested usage
	 * @param paritySize
	 *          The parity size recorded with the allocation
	 * @return The details of the allocation made
	 */
	private AllocationDetails allocateBlock(DepotInfo di, long allocsize, int duration, long paritySize) throws Exception {
		int resource = -1;
		// IBP is asked for at least 1, while the details still record the original allocsize of 0.
		long size = allocsize == 0 ? 1 : allocsize;
		IbpConnector conn = new Connection();
		AllocationDetails response = null;
		int retries = 0;
		boolean allocated = false;
		// The sleep doubles after each -1 failure: 125, 250, 500, then 1000, which is 1875 in
		// total before giving up.
		long backoff = 125;
		while (retries < IBP_RETRIES && !allocated) {
			Depot d = new Depot(di.getIBPHost(), di.getIBPPort());
			try {
				// A resource is picked on every attempt, and the last one picked is the one
				// reported to addBadDepot.
				resource = di.getLoadBalancedResource();
				IbpAttributes attr = new IbpAttributes(duration, IbpProtocol.Reliability.IBP_HARD,
						IbpProtocol.StorageTypes.IBP_BYTEARRAY);
				SetOfCapabilities set = conn.allocate(d, resource, LStoreSettings.IBP_SOCKET_TO, size, attr);
				response = new AllocationDetails(new Allocation(set.getReadCapability(), set.getWriteCapability(),
					set.getManageCapability()), allocsize, paritySize);
				allocated = true;
				Log.trace(System.currentTimeMillis()+". Succesfully allocated slice at "+d.toString());
			} catch (IBPException e) {
				// Only error -1 is retried on the same depot. Any other code marks the depot bad
				// at once and throws, which makes requestSpaceAllocation retry the whole file.
				if (e.getError() == IbpProtocol.IBP_E_GENERIC) {
					retries++;
					Thread.sleep(backoff);
					backoff *= 2;
					if (retries < IBP_RETRIES) 
						Log.info("Allocation failure on "+d.toString()+", retry "+retries);
					else {
						Log.info("Allocation failure, after 4 retries");
						e.printStackTrace();
					}
				} else {
					strategy.addBadDepot(di, resource);
					throw new Exception("depot "+di.getIBPHost()+":"+di.getIBPPort()+" returned an error");
				}
			}
		}
		// When the retries are used up, the depot is marked bad as well.
		if (!allocated) {
			strategy.addBadDepot(di, resource);
			throw new Exception("Could not create an allocation on "+di.getIBPHost());
		}
		return response;
	}
}
