/*
 * Turns the completed blocks of an upload into a stored file. perform clears the pending entries
 * and replies false if any upload failed. Otherwise it builds an exnode from each completed
 * block's pending mapping and deletes an existing non-directory file at the target. It then names
 * and writes the new file and starts parity encoding when the redundancy level is nonzero. The
 * pending store, keyed by capability string, supplies the mappings.
 */
package org.quasara.core;

import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Capability;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.quasara.erasure.ParityGenerator;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.Mapping;
import org.quasara.lserver.DepotStore;
import org.quasara.net.Request;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.IbpBlock;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Stat;

public class CreateMappingsTransaction extends BaseTransaction{
	private int redundancyLevel;
	private int nDepots;
	private int duration;
	/**
	 * Obtained from PendingExnodesStore.getPendingExnodes(); mappings are looked up here by
	 * capability string and removed once used or on failure.
	 */
	private PendingExnodesStore pending;
	private CompletedSliceList completed;
	private final String path;
	private final String fileName;
	private final String loginId;
	private final InetSocketAddress lServerAddr;
	private DepotStore depots;
	
	public CreateMappingsTransaction(ApiFactory apiFactory, InetSocketAddress lServerAddress, int duration, int redLvl, CompletedSliceList completedSlices, String path, String fileName, String login, DepotStore depots, String request_type){
		super(apiFactory,login,request_type);
		this.lServerAddr=lServerAddress;
		this.duration=duration;
		this.redundancyLevel=redLvl;
		// The depot count comes from the completed-slice list, not from a constructor argument.
		this.nDepots = completedSlices.getNDepots();
		completed = completedSlices;
		this.path=path;
		this.fileName=fileName;
		this.loginId=login;
		this.depots=depots;
		pending = PendingExnodesStore.getPendingExnodes();
	}
	
	
	@CheckPermission
	public Request perform() {
		try{
			if(completed.hasFailedUploads()){
				cleanUpTransaction();
				return LStoreRequests.createBasicReply(false);
			}

			// A null exnode means some block had no pending mapping, and cleanup has already run
			// in that case.
			Exnode xnd = createNewFileExnode();
			if(xnd == null)
				return LStoreRequests.createBasicReply(false);

			// Deletion failures are swallowed inside, so naming still proceeds.
			deleteOldFileIfOverwritten();

			FileID fid = nameNewFile(xnd);
			
			// An exception from here still yields a false reply, although the file has already
			// been named and written.
			if(redundancyLevel !=0)
				startParityEncoding(xnd, fid);
			
			return LStoreRequests.createBasicReply(true);
		}catch(Exception e){
			e.printStackTrace();
			
		}

		return LStoreRequests.createBasicReply(false);
	}

	private void startParityEncoding(Exnode xnd, FileID fid) throws Exception {
		Log.info("Ready to start parity Encoding");
		ParityGenerator pg = new ParityGenerator(xnd, duration, redundancyLevel, nDepots);
		pg.startParityEncoding(fid, lServerAddr.getHostName(), lServerAddr.getPort(), depots, fileName);
		Log.info("Parity encoding submitted");
	}

	private FileID nameNewFile(Exnode xnd) throws Exception {
		FileID fid = getApiFactory().getNamespace
		(LstoreFileSystem.FsClass.file).nameFile(new LstoreFile(path, fileName), loginId);
		// A null ID is only logged; the write below still runs with it.
		if(fid ==null)
			Log.info("fid is null!!!");
		FileDescriptor fd = new ExnodeFileDescriptor(xnd);
		getApiFactory().getStorage().write(fid, fd, loginId);
		return fid;
	}

	private Exnode createNewFileExnode() {
		Exnode xnd = new BasicExnode();
		// fault_tolerance is stored as the non-positive form of the redundancy level: 2 becomes -2
		// and 0 stays 0.
		xnd.metadata().add(new IntegerMetadata("fault_tolerance",negative(redundancyLevel)));
		xnd.metadata().add(new IntegerMetadata("number_of_depots_used",nDepots));
		int size;
		long offset;
		// Mappings are added in the order of the completed task list, each given its block's
		// offset and size.
		for(IbpBlock block : completed.getListOfTasks()){
			Capability cap = block.getCapability();
			offset = block.getOffset();
			size = (int) block.getSize();
			Mapping map  = pending.getMapping(cap.toString());
			if(map == null){
				cleanUpTransaction();
				Log.error("Could not find "+cap.toString());
				return null;
			}				
			addOffsetAndSizeToMapping(offset, size, map);
			xnd.mappings().add(map);
		}
		// Used mappings leave the pending store here with the flag false, whereas
		// cleanUpTransaction passes true.
		pending.removeAllMappingsFromPendingList(false, completed);
		return xnd;
	}


	private void addOffsetAndSizeToMapping(long offset, int size,
			Mapping map) {
		map.add(new IntegerMetadata("exnode_offset",offset));
		map.add(new IntegerMetadata("logical_length", size));
		map.add(new IntegerMetadata("alloc_length", 0));
		map.add(new IntegerMetadata("alloc_offset", 0));
		map.add(new IntegerMetadata("e2e_blocksize", 0));
	}

	private void cleanUpTransaction(){
		pending.removeAllMappingsFromPendingList(true, completed);
	}

	private void deleteOldFileIfOverwritten() {
		LstoreFile theFile = new LstoreFile(path,fileName);

		try{
			Stat st = getApiFactory().
			getNamespace(LstoreFileSystem.FsClass.file).stat(theFile, loginId);
			if(st!=null && !st.get_mode().isdir()){
				getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).
				delete(theFile,loginId, getApiFactory().getStorage());
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Negates non-negative values and keeps negative ones, so the result is never positive.
	 */
	private int negative(int number){
		if(number >=0)
			return number*-1;
		return number;
	}


	/**
	 * Access is checked on the object named by path alone and on its parent, without fileName; an
	 * empty list is returned if a lookup throws.
	 */
	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights() {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		FileID fileId, dir;
		try{
			fileId = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(path));
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(path).getParentName());
		}catch(Exception e){
			e.printStackTrace();
			return res;
		}
		res.add(new ObjectAccessAttemptImplementation(dir,fileId,this.request_type));
		return res;
	}
	

}
