package org.quasara.erasure;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Depot;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.loci.ParityMapping;
import org.quasara.lserver.DepotStore;
import org.quasara.util.FileID;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;

/**
 * Generates all the information about slices and assigns it to weaver
 */
public class ParityGenerator {
	/**
	 * Exnode whose data mappings get parity slices; its mapping order fixes the slice numbering.
	 */
	private final Exnode xnd;
	private final int duration;
	protected int faultTolerance;
	protected int nDepots;
	private static final int MAX_ALLOCATION_RETRIES = 2;  
	
	public ParityGenerator(Exnode x,int duration, int faultTolerance, int nDepots) {
		this.xnd = x;
		this.duration = duration;
		this.faultTolerance = faultTolerance;
		this.nDepots = nDepots;
	}

	public void startParityEncoding(FileID fid,String lserverHostName,int lserverPort, DepotStore depots, String filename) throws Exception {
		List<ParityMapping> retList = new LinkedList<ParityMapping>();
		Queue<WeaverJob> weaver = new LinkedBlockingQueue<WeaverJob>();

		List<DataMapping> allMappings = ExnodeUtil.getAllDataMappings(xnd);
		
		ParityMatrix pMatrix = new ParityMatrix();
		
		//For each slice in our exnode (assumed to already have been sorted)
		for (int slice=0;slice<allMappings.size();slice++) {
			Mapping map = allMappings.get(slice);
			
			// Slices are grouped into stripes of nDepots, e.g. with nDepots = 4, slice 9 is stripe
			// 2, position 1.
			int stripe = slice/nDepots;
			int sliceIndexInStripe = slice % nDepots;
			
			// Holds positions within the stripe (0..nDepots-1), not absolute slice numbers.
			int[] parityEquation = pMatrix.getParityEcuation(sliceIndexInStripe);
			
			//Get the parity block size  
			long paritySliceSize = map.getMetadata("parity_slice_size").getInteger();
			
			Depot depot = map.getAllocation().getDepot();
			int resource = depots.getDepotInfo(depot).getLoadBalancedResource();
			
			// Returns null once MAX_ALLOCATION_RETRIES attempts have failed with IBPException; the
			// slice is then left without parity, and the others get theirs.
			Allocation pAlloc = allocateParityBlock(depot, resource, paritySliceSize, duration);
			if (pAlloc == null)
				continue;
					
			ParityMapping sp = new ParityMapping();
			// The parity mapping reuses its data slice's exnode_offset; Rebuilder finds parity
			// slices by looking up data offsets, so this pairing must hold.
			sp.add(new IntegerMetadata("exnode_offset", map.getMetadata("exnode_offset").getInteger()));
			sp.add(new IntegerMetadata("logical_length", paritySliceSize));
			
			sp.setAllocation(pAlloc);
			retList.add(sp);

			StringBuffer parityAllocation = new StringBuffer("");
			// Job string fields are separated by "|": host, port, an empty field from the doubled
			// separator, then the parity write capability, 0 and the size.
			parityAllocation.append(lserverHostName+"|"+Integer.toString(lserverPort)+"|");
			parityAllocation.append("|"+pAlloc.getWriteCapability().toString()+"|");
			parityAllocation.append("0|"+paritySliceSize+"|");
			
			for(int term: parityEquation)
			{
				// Maps a stripe position back to a slice number, e.g. stripe 2, term 3, nDepots 4
				// gives slice 11. A partial last stripe has no slice past the list; it adds nothing.
				int absoluteTermIndex = stripe*nDepots+term; 
				if (absoluteTermIndex >= allMappings.size())
					continue;
				DataMapping a =  allMappings.get(absoluteTermIndex);
				// Each term adds its read capability, 0 and its logical length.
				parityAllocation.append(a.getAllocation().getReadCapability().toString() + "|"+0+"|"+a.getLogicalLength()+"|");
			}
			weaver.add(new WeaverJob(fid, pAlloc.getReadCapability(),parityAllocation.toString(),filename));
		}
				
		// Every allocation happens before anything is queued, so an exception inside the loop
		// leaves no job queued for this file.
		WeaverTaskManager.getInstance().addFileParityInfo(fid, retList);
		WeaverJobQueue.getInstance().putAll(weaver);
	}

	/**
	 * Given IBP depot information and parameters needed to create an allocation it attempts to create an allocation and returns a new LoCI allocation
	 * if the allocation was successful
	 * @return the new allocation, or null if it could not be created
	 */
	private Allocation allocateParityBlock(Depot d, int resource,long size, int duration) {
		IbpConnector conn = new Connection();
		Allocation response = null;
		int retries = 0;
		boolean allocated = false;
		// Only IBPException is retried. Any other exception leaves this method at once.
		while(retries<MAX_ALLOCATION_RETRIES)
		{
			try
			{
				Log.info(System.currentTimeMillis() + ". Trying to allocate parity slice at "+d.toString());
				IbpAttributes attr = new IbpAttributes(duration, IbpProtocol.Reliability.IBP_HARD, IbpProtocol.StorageTypes.IBP_BYTEARRAY);

				SetOfCapabilities set = conn.allocate(d, resource, LStoreSettings.IBP_SOCKET_TO, size, attr);
				response = new Allocation(set.getReadCapability(), set.getWriteCapability(), set.getManageCapability());
				allocated = true;
				Log.info(System.currentTimeMillis() + ". Succesfully allocated parity slice at "+d.toString());
				break;
			}
			catch (IBPException e)
			{
				Log.warn("Retry "+retries+"failed to allocate to "+d+". Error was: "+e.getMessage());
				retries++;
				e.printStackTrace();
			}
		}
		if(!allocated)
		{
			Log.info("Could not create an allocation!!");
			return null;
		}
		return response;
	}
	
	/**
	 * Private class to get the correct equations for computing P 
	 */
	private class ParityMatrix {
		private final int[][] parityMatrix;
		/**
		 * Row j is the base equation shifted by j, modulo nDepots. Example: offset 1, kappa {0,2},
		 * nDepots 4, j = 3 gives {(3+1+0)%4, (3+1+2)%4} = {0, 2}.
		 */
		public ParityMatrix() throws Exception
		{
			//Get each of the parity equations for a point of reference. Other equations will be
			//computed from this one
			WeaverTable table = new WeaverTable();
			WeaverEncoding w = table.getEncoding(faultTolerance, nDepots);

			//The base offset
			Vector<Integer> kappaSet = w.getReturnedKappaVector();
			int offset = w.getReturnedOffset();

			parityMatrix = new int[nDepots][faultTolerance];
			
			//Generate all of the remaining equations using the one from above for a base. Each parity equation is
			//just the base equation right-shifted by the slice's index in the stripe
			for(int j=0;j<nDepots;j++)
			{
				int[] parityIndexesForSlice = new int[faultTolerance];
				//Each parity index we need to add:
				for(int sum = 0;sum<faultTolerance;sum++)
				{
					// The kappa vector needs at least faultTolerance entries, or get throws.
					parityIndexesForSlice[sum] = ((j+offset+kappaSet.get(sum)) % nDepots); 
				}
				parityMatrix[j] = parityIndexesForSlice;
			}
		}
		
		public int[] getParityEcuation(int index) {
			return parityMatrix[index];
		}
	}
}
