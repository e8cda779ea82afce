/*
 * Refreshes the storage allocations behind a batch of files so their capabilities get a longer
 * life. runTask gets the namespace and storage from the global registry, skips directories, and
 * passes each other file to warm. warm reads the file's exnode and, for every mapping, probes the
 * manage capability for its current attributes. It then sends a change request with a 60-day
 * duration, keeping the probed reliability and type. Each probe and change gets up to MAX_RETRIES
 * attempts, and an error inside warm is logged without stopping the rest of the batch.
 */
package org.quasara.lserver.taskManager;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.util.List;

import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.core.Namespace;
import org.quasara.core.Storage;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.Mapping;
import org.quasara.lserver.GlobalRegistry;
import org.quasara.lserver.UninitializedRegistryException;
import org.quasara.util.FileID;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

public class ExnodeWarmingTask implements LstoreBackgroundTask {

	private static final long serialVersionUID = 6966918621165475055L;
	/**
	 * Attempts per IBP call: with 2, a probe or change is tried at most twice before the file is
	 * given up on.
	 */
	private final int MAX_RETRIES = 2;
	private List<LstoreFile> files;
	
	/**
	 * Capabilities are refreshed to a duration of 60 days.
	 */
	
	
	public ExnodeWarmingTask(List<LstoreFile> list){
		files = list;
	}
	
	
	@Override
	public void runTask() throws LserverTaskException {		
		try{
		// A registry that is not initialized surfaces as UninitializedRegistryException and is
		// rethrown as LserverTaskException with the same message.
		Namespace ns = GlobalRegistry.getRegistry().getComponentFactory().getApiFactory().getNamespace(LstoreFileSystem.FsClass.file);
		Storage storage = GlobalRegistry.getRegistry().getComponentFactory().getApiFactory().getStorage();
		
		for(LstoreFile f:files){
			// A stat that throws ends the whole batch through the generic catch below, unlike
			// errors inside warm, which only end that one file.
			if(ns.stat(f, "lstore_root").get_mode().isdir()){
				Log.debug("Warmer Ignoring directory "+f.toString());
				continue;
			}
			Log.debug("Warming "+f.toString());
			warm(f, ns, storage);
		}
		}catch(UninitializedRegistryException e){
			e.printStackTrace();
			throw new LserverTaskException(e.getMessage());
	}catch(Exception e){
			e.printStackTrace();
			throw new LserverTaskException("could not stat file");
	}

	}
	
	/**
	 * Reads the exnode for f and extends each mapping's allocation. All errors are caught here, so
	 * one failing mapping stops the warming of this file only, and any later mappings are left
	 * unchanged.
	 */
	private void warm(LstoreFile f, Namespace ns, Storage storage){
		try{
	   FileID fid = ns.getFileID(f);
		ExnodeFileDescriptor fd = (ExnodeFileDescriptor) storage.read(fid);
       Exnode ex=fd.getExnode();
      
       // One connection and one timer serve every probe and change made for this file.
       IbpConnector conn = new Connection(true);
       Capability manageCap = null;
       IbpProtocol.CapabilityStatus cStatus = null;
       IbpAttributes attributes = null;
       
       IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer(30, 30);
       
       for(Mapping map: ex.mappings()){
    	   manageCap = map.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_MANAGECAP);
    	   cStatus = getCapabilityStatus(conn, manageCap, timeout);
    	   Log.trace("Capability duration is " +cStatus.getIbpAttributes().getDuration() + " seconds");
    	   // Duration is 60*60*24*60 = 5,184,000 seconds, and reliability and type are copied from
    	   // the probe, so only the duration changes.
    	   attributes = new IbpAttributes(60*60*24*60, cStatus.getIbpAttributes().getReliability(), cStatus.getIbpAttributes().getType());
    	   cStatus.setIbpAttributes(attributes);
    	   // The new attributes travel in cStatus, which the line above updated in place.
    	   refreshCapability(conn, manageCap, cStatus, timeout);
       }
       } catch(Exception e){
		e.printStackTrace();
		Log.fatal("Failed to fully warm "+f);
      }
	}
	
	/**
	 * Sends an IBP_CHNG manage request and retries only on IBPException. After MAX_RETRIES
	 * failures it throws a plain Exception, while any other exception from manage propagates at
	 * once.
	 */
	private void refreshCapability(IbpConnector conn, Capability manageCap, IbpProtocol.CapabilityStatus cStatus, IbpProtocol.IbpTimer timeout) throws Exception {
		int retries = 0;
		boolean success = false;
		while(retries < MAX_RETRIES){
    	   try{
    		   conn.manage(manageCap, timeout, IbpProtocol.ManageCommand.IBP_CHNG, IbpProtocol.CapabilityTypes.IBP_READCAP, cStatus);
    		   success = true;
    		   break;
    	   }catch(IBPException e){
    		   //should inspect IBP error here; maybe wait for reliability and retry again if IBP_CHNG is not well supported.
    		   ++retries;
    		   Log.fatal("Failed to refresh capability "+manageCap.getKey() + " on try #" +retries);
    		   continue;
    	   }
       }
		if(!success){
			throw new Exception("Could not refresh capability " + manageCap);
		}
	}


	/**
	 * Probes the manage capability for its current status. Only IBP error -1 is retried; any other
	 * IBP error throws at once with its code in the message. Example: two -1 errors log tries #1
	 * and #2 and then throw "Could not probe capability".
	 */
	private IbpProtocol.CapabilityStatus getCapabilityStatus(IbpConnector conn, Capability manageCap, IbpProtocol.IbpTimer timeout) throws Exception {
		IbpProtocol.CapabilityStatus cStatus = null;
		int retries = 0;
		boolean success = false;
		while(retries < MAX_RETRIES){
    	   try{
    		   cStatus =  conn.manage(manageCap, timeout, IbpProtocol.ManageCommand.IBP_PROBE, IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null);
    		   success = true;
    		   break;
    	   }catch(IBPException e){
    		   if(e.getError() == -1){
    			 
    		   ++retries;
    		   Log.fatal("Failed to probe capability "+manageCap.getKey() + " on try #" +retries);
    		   continue;
    		   }
    		   throw new Exception("received IBP error " +e.getError()+" while probing "+manageCap);
    	   }
       }
		if(!success){
			throw new Exception("Could not probe capability " + manageCap);
		}
		return cStatus;
	}
	
		
}
