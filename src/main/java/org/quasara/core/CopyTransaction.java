/*
 * Copies a stored file's data onto newly allocated depot space and saves the result as a file.
 * When source and destination are the same file, the copy is added as extra mappings on a clone of
 * the existing exnode. Otherwise a fresh parity exnode is built. perform reads the source exnode,
 * asks Erasure for destination allocations and registers them in the pending store. performCopy
 * then splits the source into copy commands sized to each allocation and runs them through a
 * CopyPlanner. If anything fails, the requested allocations are deleted.
 */
package org.quasara.core;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.quasara.erasure.Erasure;
import org.quasara.erasure.ParityGenerator;
import org.quasara.ibp.AllocationDetails;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.AllocationUtil;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.transport.CapabilitySet;
import org.quasara.transport.CopyCmd;
import org.quasara.transport.CopyPlanner;
import org.quasara.transport.CopySequence;
import org.quasara.transport.DepotSelectionStrategy;
import org.quasara.transport.LunDepotSelectionStrategy;
import org.quasara.util.DepotInfo;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

public class CopyTransaction extends BaseTransaction{
	private final LstoreFile src;
	private final LstoreFile dest;
	private final LstoreFileSystem.FsClass nsType;
	/**
	 * Not final because an augment copy replaces it with the logical length of the source's first
	 * data mapping.
	 */
	private int blockSize;
	private final int duration;
	private final int redundancyLevel;
	private final DepotSelectionStrategy srcDepots;
	private final DepotStore depots;
	/**
	 * True when source and destination name the same file; then mappings are added to a clone of
	 * the existing exnode and parity encoding is skipped.
	 */
	private final boolean isAugment;
	private final int nDepotsNeeded;
	private final InetSocketAddress lServerAddr;
	private final String loginid;
	/**
	 * Bytes per second assumed for the slowest link when sizing copy timeouts; 512*1024 is 524288.
	 */
	private final int WORST_CASE_CONN_SPEED=512*1024;
	private final int MIN_TIMEOUT = LStoreSettings.IBP_SOCKET_TO;
	
	
	public CopyTransaction(ApiFactory apiFactory,
			String srcpath,
			String srcfilename,
			String path,
			String filename,
			int faultTolerance,
			DepotStore sourceDepots,
			DepotStore depots,
			int duration, int nDepotsNeeded,
			int blockSize, InetSocketAddress lServerAddr, String loginid, String request_type){
		super(apiFactory,loginid,request_type);
		this.loginid = loginid;
		this.redundancyLevel = faultTolerance;
		this.depots=depots;
		this.duration=duration;
		this.nDepotsNeeded=nDepotsNeeded;
		this.blockSize=blockSize;
		// The DepotStore's DepotInfo entries are rebuilt as IBP Depot objects by host and port,
		// and the strategy later picks one read capability per offset group from them.
		this.srcDepots = new LunDepotSelectionStrategy(getSourceDepots(sourceDepots));
		this.src = new LstoreFile(srcpath,srcfilename);
		this.dest = new LstoreFile(path,filename);
		this.lServerAddr=lServerAddr;
		nsType=LstoreFileSystem.FsClass.file;
		isAugment = src.equals(dest);
	}
	
	private Depot[] getSourceDepots(DepotStore srcDepots){
		DepotInfo[] tmpDepots = srcDepots.get_depots();
		Depot[] out = new Depot[tmpDepots.length];
		for (int i = 0; i < out.length; i++){
			out[i] = new Depot(tmpDepots[i].getIBPHost(),tmpDepots[i].getIBPPort());
		}
		return out;
	}

	/**
	 * Access is checked against the source file and its parent directory; if either ID lookup
	 * throws, an empty list is returned and nothing is added.
	 */
	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights() {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		FileID fileId, dir;
		try{
			fileId = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(src);
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(src.getParentName());
		}catch(Exception e){
			e.printStackTrace();
			return res;
		}
		res.add(new ObjectAccessAttemptImplementation(dir,fileId,this.request_type));
		return res;
	}
	@CheckPermission
	public Request perform() {
		boolean success = false;
		List<AllocationDetails> newAllocs = null;
		try{
			Namespace ns = getApiFactory().getNamespace(nsType);
			Storage st = getApiFactory().getStorage();
			FileID fid = ns.getFileID(src);
			FileDescriptor fd = st.read(fid);
			Exnode ex = ((ExnodeFileDescriptor)fd).getExnode();
			Exnode newXnd = null;
			if(isAugment){
				newXnd=ExnodeUtil.clone(ex);
				// Matching the existing block size keeps added mappings the same length as current
				// ones; 0 means no data mapping was found, so the configured size stays.
				int newBlockSize = matchBlockSize(ex);
				if(newBlockSize != 0) blockSize=newBlockSize;
				Log.debug("blocksize for augment is "+blockSize);
			}
			else{
				newXnd = ExnodeUtil.createExnodeWithParity(redundancyLevel, nDepotsNeeded);
			}
			
			
			// Total bytes to copy, computed from the source mappings; performCopy stops once this
			// many have been copied.
			long fileSize = ExnodeUtil.getLength(ex.mappings());
			Erasure er = new Erasure(nDepotsNeeded, depots, redundancyLevel, blockSize, 
					fileSize,duration);
			newAllocs = er.requestSpaceAllocation();
			PendingExnodesStore pending = PendingExnodesStore.getPendingExnodes();
			// Allocations are registered as pending so updateNewExnode can later fetch each one's
			// mapping by its write capability string.
			pending.addAllocations(newAllocs);
			Iterator<AllocationDetails> newAllocIter = newAllocs.iterator();
			
			if(!performCopy(pending, newAllocIter, ex, newXnd, fileSize)){
				throw new Exception("Could not perform the copy operation");
			}
			FileID newFid = ns.nameFile(dest, loginid);
			if(newFid == null)
				throw new Exception("Could not create destination file!!");
			if(redundancyLevel != 0 && !isAugment)
				getParityStarted(newXnd, newFid);
			fd = new ExnodeFileDescriptor(newXnd);
			getApiFactory().getStorage().write(newFid, fd, loginid);
			success=true;
		
			
		}catch(Exception e){
			e.printStackTrace();
			// Deletes the allocations requested by Erasure so a failed copy does not keep their
			// space; none are held when the copy failed before asking for them.
			if(newAllocs != null)
				this.clearAllocs(newAllocs);
			success=false;
		}
		return LStoreRequests.createBasicReply(success);
	}

	private void clearAllocs(List<AllocationDetails> allocs){
		for(AllocationDetails ad : allocs){
			AllocationUtil.deleteAllocation(ad.getAllocation());
		}
	}
	
	/**
	 * Returns the logical_length of the first data mapping, or 0 when the exnode has no data
	 * mappings.
	 */
	private int matchBlockSize(Exnode ex) {
		int rc;
		try {
			Mapping firstMapping = ExnodeUtil.getAllDataMappings(ex).get(0);
			rc = firstMapping.getMetadata("logical_length")
					.getInteger().intValue();
		} catch (IndexOutOfBoundsException e) {
			rc = 0;
		}
		return rc;
	}

	private void getParityStarted(Exnode newXnd, FileID newFid) throws Exception {
		ParityGenerator pg = new ParityGenerator(newXnd, duration, redundancyLevel, nDepotsNeeded);
		pg.startParityEncoding(newFid, lServerAddr.getHostName(), lServerAddr.getPort(), depots, dest.toString());
		Log.info("Parity encoding submitted");
	}

	/**
	 * Returns true at once when Erasure gave no allocations. Otherwise offsets are walked in
	 * ascending order, and each group is cut into commands no larger than the space left in the
	 * current destination allocation. Example with 100-byte allocations and groups of 150 bytes at
	 * offset 0 and 50 bytes at offset 150: the commands are 100, 50 and 50 bytes. The first
	 * allocation is recorded at exnode offset 0, the second at 100, and the loop stops at 200
	 * bytes.
	 */
	private boolean performCopy(PendingExnodesStore pending,
			Iterator<AllocationDetails> newAllocIter, Exnode srcXnd, Exnode newXnd, long total)
	throws IBPException {
		CopySequence seq = new CopySequence();
		CopyPlanner planner =  new CopyPlanner();
		int readInThisSlice = 0;
		int writtenInThisSlice = 0;
		long copiedSoFar = 0;
		AllocationDetails currentDestAlloc =null;
		try{
			currentDestAlloc = newAllocIter.next();
		}catch(NoSuchElementException e){
			return true;
		}
		Capability currentWriteCap = currentDestAlloc.getAllocation().getWriteCapability();
		//get all mappings
		Iterator<Mapping> srcMappings = ExnodeUtil.getAllData(srcXnd.mappings());
		Map<Long, CapabilitySet> groupedMappings = ExnodeUtil.getCapabilitiesGroupedByOffset
			(srcMappings, IbpProtocol.CapabilityTypes.IBP_READCAP);
		List<Long> sortedMappings = getSortedOffsets(groupedMappings);
		slices:
		for(Long offset : sortedMappings){
			CapabilitySet thisCapSet = groupedMappings.get(offset);
			int thisCapLength = thisCapSet.getCapabilitySize();
			Capability rCap = srcDepots.getCapability(thisCapSet);//get a rcap
			// readInThisSlice restarts for each group, while writtenInThisSlice carries over so
			// the next group keeps filling a partly written allocation.
			for(readInThisSlice =0; readInThisSlice < thisCapLength; ){
				int canDo = Math.min((int)currentDestAlloc.getSize() - writtenInThisSlice,
						thisCapLength -readInThisSlice);
				IbpProtocol.IbpTimer timer = getOperationTimer(canDo);
				Log.trace("Time out for copyOp of "+canDo +"bytes is "+timer.clientTimeout+" seconds");
				seq.add(new CopyCmd(rCap, currentWriteCap, timer, timer, canDo,readInThisSlice));
				readInThisSlice += canDo;
				writtenInThisSlice += canDo;
				copiedSoFar += canDo;
				// An allocation's mapping and its queued commands are handed on only once the
				// allocation is full; its exnode offset is the number of bytes copied before it.
				if(writtenInThisSlice >= currentDestAlloc.getSize()){
					updateNewExnode(newXnd, pending, 
							(copiedSoFar - writtenInThisSlice), writtenInThisSlice, currentWriteCap);
					planner.addCopySequence(seq);
					seq = new CopySequence();
					//if we have copied everything break
					if(copiedSoFar == total){
						break slices;
					}
					writtenInThisSlice =0;
					// Running out of allocations here throws NoSuchElementException, which perform
					// catches as a failed copy.
					currentDestAlloc = newAllocIter.next();
					currentWriteCap = currentDestAlloc.getAllocation().getWriteCapability();
				}
			}
			
		}
		return planner.execute();
	}

	/**
	 * Timeout in seconds is one plus the whole 512 KiB units, never below MIN_TIMEOUT; 2 MiB gives
	 * 5 before the minimum is applied.
	 */
	private IbpProtocol.IbpTimer getOperationTimer(int toTransfer) {
		int to =  Math.max(MIN_TIMEOUT, (1+toTransfer/WORST_CASE_CONN_SPEED));
		return new IbpProtocol.IbpTimer(to,to);
	}

	/**
	 * Sorting makes the copy follow file order, which the running copiedSoFar offset passed to
	 * updateNewExnode depends on.
	 */
	private List<Long> getSortedOffsets(Map<Long, CapabilitySet> groupedMappings){
		List<Long> sortedMappings = Arrays.asList(groupedMappings.keySet().toArray(new Long[0]));
		Collections.sort(sortedMappings);
		return sortedMappings;
	}
	
	
	/**
	 * Takes the pending mapping registered for this write capability and adds its position and
	 * length, with the allocation fields set to 0. It then appends the mapping to the new exnode
	 * and drops it from the pending store.
	 */
	private void updateNewExnode(Exnode xnd,PendingExnodesStore pending,
			long offset, int size, Capability cap){
		Mapping map = pending.getMapping(cap.toString());
		map.add(new IntegerMetadata("exnode_offset",offset));
		map.add(new IntegerMetadata("logical_length", size));
		map.add(new IntegerMetadata("alloc_length", 0));
		map.add(new IntegerMetadata("alloc_offset", 0));
		map.add(new IntegerMetadata("e2e_blocksize", 0));
		xnd.mappings().add(map);
		pending.removeMapping(cap.toString());
	}
}
