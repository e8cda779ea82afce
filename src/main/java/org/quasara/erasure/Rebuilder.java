package org.quasara.erasure;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.CannotProceedException;

import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.ParityMapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.WrappingIterable;

/**
 * This class does the actual work of reading in all the data in order to fix failed slices
 */
public class Rebuilder {
	private SyncFile syncFile;
	private Exnode exnode;
	private InetSocketAddress lServer;
	private LstoreFile remoteFile;
	private String loginId;

	public Rebuilder(SyncFile syncFile, Exnode xnd, InetSocketAddress lServer,
			LstoreFile file, String loginId) {
		this.syncFile = syncFile;
		this.exnode = xnd;
		this.lServer = lServer;
		this.remoteFile = file;
		this.loginId = loginId;
	}

	/**
	 * Get the exnode from the lserver
	 * 
	 * @throws CannotProceedException if the remote file doesn't exist or can't be downloaded
	 */
	private Exnode getExnodeFromServer(String lserver_hostname,
			int lserver_port, String lserver_path, String lserver_filename,
			String loginid) throws CannotProceedException, DeserializeException {
		LstoreApi conn = new LstoreApiImplementation(lserver_hostname,
				lserver_port);
		String xml = conn.getExnode(lserver_path, lserver_filename, loginid);
		if (xml == null) {
			throw new CannotProceedException(
					"Remote source file doesn't exist or not permitted to download");
		}
		return XmlToExnode.toExnode(xml);
	}

	/**
	 * A fault_tolerance of 0 or no fault_tolerance at all means no recovery. A negative value
	 * makes it re-fetch the exnode from the lserver. Only a positive value allows recovery.
	 */
	private boolean canRecover() throws CannotProceedException,
			DeserializeException, IOException {
		//Check the internal data of the exnode for parity information
		int ftStatus = checkParity(exnode);

		// If <0 that means we don't have all pieces and thus cannot recover. if
		// 0 then no parity exists
		if (ftStatus == 0) {
			Log.error("No parity information available for this file");
			return false;
		}

		if (ftStatus < 0 && lServer!=null) {
			//If <0 then we need to return to lstore to see if we can add any more parity info to our local exnode
			int retries = 0;
			int maxRetries = 5;
			long sleepPeriod = 1000;
			boolean done = false;
			//Keep trying until we hit maxRetries
			while (!done && retries++ < maxRetries) {
				// Replaces the field, so recoverFile builds its dictionaries and equations from
				// the refreshed exnode.
				exnode = getExnodeFromServer(lServer.getHostName(),
						lServer.getPort(), remoteFile.getParentName()
								.toString(), remoteFile.getBaseName()
								.toString(), loginId);
				if (checkParity(exnode) > 0) {
					done = true;
				} else {
					//Backoff exponentially to allow weaver to do its work
					sleepPeriod *= 2;
					Log.warn("Parity info not ready yet. Waiting before retrying...");
					try {
						Thread.sleep(sleepPeriod);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (!done) {
				Log.error("Could not retieve parity information after trying "
						+ maxRetries + " times");
				return false;
			}
			Log.warn("Parity info recovered");
		} else 
		{
			if(ftStatus < 0)
			{
				Log.error("Lserver not available to get an updated version of this exnode");
				return false;
			}
		}
		return true;
	}

	/**
	 * Attempt to fix the missing slices from this our datafile
	 * 
	 * @param failedOffsets exnode offsets of the slices that could not be downloaded
	 * @return true if all failed slices were recovered, false otherwise
	 * @throws Exception if too much data has been lost to recover
	 */
	public boolean recoverFile(List<Long> failedOffsets) throws Exception {
		Log.warn("Some slices could not be downloaded. Trying to recover...");

		//See if we can actually do a recovery. Get an update to our parity data if need be
		if (!canRecover()) {
			return false;
		}
		
		// Holds data offsets only. Once sorted, position i is data slice i, and the solutions use
		// that numbering for both data and parity indices.
		List<Long> sortedOffsetList = new ArrayList<Long>();
		Map<Long, DataMapping> sortedMappings = new TreeMap<Long, DataMapping>();
		// Parity mappings share exnode_offset with their data slice, so a slice index maps through
		// sortedOffsetList to either dictionary.
		Map<Long, ParityMapping> sortedParities = new TreeMap<Long, ParityMapping>();

		//Create a dictionary of parity mappings
		createDictionaries(exnode, sortedOffsetList, sortedMappings,
				sortedParities);

		/*
		 * 
		 * Get the first missing mapping. Fix it. Get the next missing mapping.
		 * fix it Continue until reaching the last mapping
		 */

		//Translate the failed offsets into slice indices
		Vector<Integer> failedIndices = getFailedAsIndices(failedOffsets, sortedOffsetList);

		Log.trace("failedIndices is "+failedIndices);
		Log.trace("failedOffsets is "+failedOffsets);
		
		//This will keep track of which of our mappings we have replaced. At the end
		//we will ensure that all the missing ones have been completed
		Map<Long, Boolean> completed = createtListOfCompletedTasks(failedOffsets);
		

		// Get solutions to missing data from WeaverResolver
		//Also does matrix multiplications for us to get solutions
		List<Solution> equations = getSolution(exnode, failedIndices);
		// Null from the resolver means the failed set cannot be solved.
		if(equations == null)
			throw new Exception("Too much data has been lost. Unable to recover");

		Log.trace("received " + equations.size() + " equations");
		Log.trace(equations.toString());

		//Data buffer we will use pass around
		byte[] accumulator = new byte[1];

		//Data buffer we will use to XOR with
		byte[] operator = null;
		
		int paritySliceLength = 0;
		for (Solution equation : equations) {
			//Reset our buffers
			accumulator = new byte[1];
			operator = null;
			// Set when a term cannot be read in full; the slice is then left unrecovered.
			boolean termMissing = false;

			//Get the data element that we are trying to fix
			int missingSliceIndex = equation.getUnknown();
			Long missingSliceOffset = sortedOffsetList.get(missingSliceIndex);

			//Get the length of the slice we're trying to fix. Note this will likely NOT be a full slice
			int missingSliceLength = sortedMappings.get(missingSliceOffset)
					.getMetadata("logical_length").getInteger().intValue();
			Log.debug("Recovering slice with offset of " + missingSliceOffset);
			
			//Get each parity slice so we can get the contribution of them to the equation
			for (int paritySliceIndex : equation.getParityElementsAsIndices()) {
				//TODO: Parallize!!!
				//Find the parity slice
				Long paritySliceOffset = sortedOffsetList.get(paritySliceIndex);

				//Get the length of this parity slice so we know how long to make our buffer
				paritySliceLength = sortedParities.get(paritySliceOffset)
						.getMetadata("logical_length").getInteger()
						.intValue();

				//Allocate space for our parity slice
				if (paritySliceLength > accumulator.length)
					accumulator = increaseAccumulatorLength(accumulator,
							paritySliceLength);
				// Freshly zeroed, so on a short read the unread tail XORs as zero. Data slices
				// below are read into whichever buffer the last parity slice left here.
				operator = new byte[paritySliceLength];

				//Download our parity into the operator buffer
				IbpConnector ibpc = new Connection();
				int read = ibpc.load(sortedParities.get(paritySliceOffset)
						.getAllocation().getReadCapability(),
						new IbpProtocol.IbpTimer(30, 30), operator, paritySliceLength, 0L);
				
				if(read!=paritySliceLength) {
					Log.error("Error downloading parity slice. buffer size is "+operator.length+
								", expected to read "+paritySliceLength+". Actually read "+read);
					termMissing = true;
				}

				//Do a logical XOR of the two
				performXorOnAccumulator(accumulator, operator, paritySliceLength);
			}

			//Get each data element
			for (int si : equation.getDataElementsAsIndices()) {
				try {
					/*
					 * Find the data element in the file
					 */
					long sliceOffset = sortedOffsetList.get(si).longValue();
					int sliceSize = sortedMappings.get(sliceOffset)
							.getMetadata("logical_length").getInteger()
							.intValue();
					
					
					// Zero-length slices contribute nothing, so the read is skipped.
					if(sliceSize!=0)
					{
						int read = syncFile.read(operator, sliceOffset);
						if(read!=sliceSize)
							Log.error("Error getting slice from file. buffer size is "+operator.length+
									", expected to read "+sliceSize+". Actually read "+read);
						//Do a logical XOR of the two
						performXorOnAccumulator(accumulator, operator, sliceSize);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					termMissing = true;
				} catch (IOException e) {
					e.printStackTrace();
					termMissing = true;
				}
			}
			if (termMissing)
				continue;
			try {
				//Write the accumulator into the file
				syncFile.write(accumulator, missingSliceOffset.longValue(),missingSliceLength);

				// Marked done only if the write did not throw.
				completed.put(missingSliceOffset, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//If we have successfully recovered from all blocks then we true, false otherwise
		boolean result = true;
		for (Long l : completed.keySet()) {
			if (!completed.get(l)) {
				result = false;
				// Range end is offset plus logical length, e.g. offset 4096 with length 1024
				// reports 4096 to 5120.
				Log.fatal("Failed to recover from byte "+l+" to byte "+(sortedMappings.get(l).getMetadata("logical_length").getInteger()+l));
			}
		}
		return result;
	}

	/**
	 * Do the XOR of the two buffers and save into the accumulator's buffer
	 * @param accumulator The buffer storing our running total which has a size equal to the largest slice we have
	 * @param operator The buffer for the current slice we're adding to the accumulator
	 * @param sliceSize Size of the buffer we're working with (need this since our accumulator can be bigger than our slice size)
	 */
	private void performXorOnAccumulator(byte[] accumulator, byte[] operator,
			int sliceSize) {
		//Need the sliceSize because our accumulator can actually be bigger than the slice size we're XOR'ing it with
		for (int bte = 0; bte < sliceSize; bte++) {
			// Parity is the byte-wise XOR of its terms, so XORing it with every other term leaves
			// the missing one. Example: P = 0x3 ^ 0x5 = 0x6, then 0x6 ^ 0x3 = 0x5.
			accumulator[bte] ^= operator[bte];
		}
	}

	/**
	 * Increases the size of the byte array to the specified length. Old values
	 * are saved into the new larger array
	 * 
	 * @param accumulator
	 *            The original array
	 * @param length
	 *            The length you want the new array to have
	 * @return the new, larger array
	 */
	private byte[] increaseAccumulatorLength(byte[] accumulator, int length) {
		Log.trace("Increasing accumulator's length!!");
		byte[] newAccumulator = new byte[length];
		// Keeps the partial XOR sum already built. The added tail is zero, so it does not change
		// later XORs.
		System.arraycopy(accumulator, 0, newAccumulator, 0, accumulator.length);
		return newAccumulator;
	}

	/**
	 * Creates a list of all the tasks that need completion (i.e. slices that need 
	 * to be fixed), each initially marked as not completed
	 * @param failedOffsets
	 *            Offsets of the slices that need to be fixed
	 * @return A map from each failed offset to its completion state
	 */
	private Map<Long, Boolean> createtListOfCompletedTasks(
			List<Long> failedOffsets) {
		// Keyed by offset. A failed offset listed twice becomes a single entry.
		Map<Long, Boolean> completed = new TreeMap<Long, Boolean>();
		for (Long l : failedOffsets) {
			completed.put(l, false);
		}
		return completed;
	}

	/**
	 * Converts the failed slices from offsets into indexes for easier processing
	 * by WeaverResolver
	 * 
	 * @param failedOffsets
	 * @param sortedOffsetList
	 * @return A vector of the failed slice offsets translated into indexes in
	 *         our parity mapping
	 */
	private Vector<Integer> getFailedAsIndices(List<Long> failedOffsets,
			List<Long> sortedOffsetList) {
		Vector<Integer> failedIndices = new Vector<Integer>(
				failedOffsets.size());
		int i = 0;
		for (Long l : failedOffsets) {
			// An offset that matches no data mapping becomes -1 here.
			failedIndices.add(i++, sortedOffsetList.indexOf(l));
		}
		return failedIndices;
	}

	/**
	 * Creates several different dictionaries to make life easier in processing
	 * 
	 * @param exnode
	 *            Exnode of the data file we're trying to recover
	 * @param sortedOffsetList
	 * @param sortedMappings
	 * @param sortedParities
	 */
	private void createDictionaries(Exnode exnode,
			List<Long> sortedOffsetList,
			Map<Long, DataMapping> sortedMappings,
			Map<Long, ParityMapping> sortedParities) {
		for (DataMapping m : new WrappingIterable<DataMapping>(ExnodeUtil
				.getAllData(exnode.mappings()))) {
			sortedOffsetList.add(m.getMetadata("exnode_offset")
					.getInteger());
			sortedMappings.put(m.getMetadata("exnode_offset")
					.getInteger(), m);
		}

		Iterator<ParityMapping> it = ExnodeUtil.getAllSliceParity(exnode);
		while (it.hasNext()) {
			ParityMapping sp = it.next();
			sortedParities.put(sp.getMetadata("exnode_offset")
					.getInteger(), sp);
		}

		Log.trace("Before sorting, slices are: "
				+ sortedOffsetList.toString());
		// Mapping iteration order is not relied on. Sorting gives the offset order the slice
		// indices refer to.
		Collections.sort(sortedOffsetList);
		Log.trace("After sorting, slices are: "
				+ sortedOffsetList.toString());
	}

	/**
	 * Given an exnode and a list of failed data slices, return the equations
	 * which can be used to repair the data
	 * 
	 * @param exnode
	 *            The exnode of the file we're trying to repair
	 * @param failedIndices
	 *            Indexes of the failed data elements
	 * @return A list of equations. Their elements should be retrieved and XOR'ed
	 *         into one another to return the corresponding data elements
	 */
	private List<Solution> getSolution(Exnode exnode,Vector<Integer> failedIndices) throws Exception {
		// Fault tolerance and depot count come from the exnode metadata, the same values that
		// shape ParityGenerator's stripes.
		WeaverResolver wd = new WeaverResolver(exnode.metadata()
				.getMetadata("fault_tolerance").getInteger().intValue(),
				exnode.metadata()
						.getMetadata("number_of_depots_used").getInteger()
						.intValue(), failedIndices);

		return wd.reconstruct();
	}

	/**
	 * Gets the fault tolerance from the Exnode
	 */
	private int checkParity(Exnode exnode) {
		// A missing fault_tolerance entry counts as 0 (no parity). The long is narrowed to int.
		Metadata ft = exnode.metadata().getMetadata("fault_tolerance");
		long fault_tolerance = 0;
		if (ft != null) {
			fault_tolerance = ft.getInteger();
		}
		return (int) fault_tolerance;
	}

}
