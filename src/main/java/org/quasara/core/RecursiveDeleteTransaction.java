/*
 * Deletes a file or directory tree at path/filename through the file namespace's recursiveDelete,
 * passing the factory's Storage along. perform goes through performChecked, which runs
 * performRequest directly when security is off. Otherwise it runs only if CheckPermissionAspect
 * grants the attempt from getObjectAccessRights, which is built from the target and its parent
 * directory. A refused check or any exception during deletion gives a failure reply; otherwise the
 * reply is success.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

public class RecursiveDeleteTransaction extends BaseTransaction {
	/**
	 * The directory part and the last name are kept apart and joined into an LstoreFile only when
	 * needed; getPath exposes the directory part.
	 */
	private String path;
	private String filename;
	private final LstoreFileSystem.FsClass nsType;

	public RecursiveDeleteTransaction(ApiFactory apiFactory, String path,
			String filename, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.filename = filename;
		this.path = path;
		this.nsType = LstoreFileSystem.FsClass.file;
	}
	
    public Vector<ObjectAccessAttempt> getObjectAccessRights(){
    	FileID fileId;
    	FileID dir;
    	try {
    		fileId  = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(this.path, this.filename));
			
			// The same LstoreFile is built again to take its parent name.
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(this.path, this.filename).getParentName());
			
		} catch (Exception e) {
			e.printStackTrace();
			return new Vector<ObjectAccessAttempt>();
		}
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		res.add(new ObjectAccessAttemptImplementation(dir, fileId, this.request_type));
		return res;
    	
    }
    
	public String getPath(){
		return this.path;
	}

	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}

	
	private static final Request performRequest(RecursiveDeleteTransaction transaction){
			try {
				LstoreFile theFile = new LstoreFile(transaction.path,
						transaction.filename);

				// If this throws partway through, the reply is failure and nothing here restores
				// entries already removed.
				transaction.getApiFactory().getNamespace(transaction.nsType)
						.recursiveDelete(theFile,transaction.loginid,transaction.getApiFactory().getStorage());
			} catch (Exception e) {
				e.printStackTrace();
				return LStoreRequests.createBasicReply(false);
			}
			return LStoreRequests.createBasicReply(true);
		
	}
	
	private final static Object performChecked(RecursiveDeleteTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){  
		try {
			if (!LStoreRequests.USE_SECURITY)
				return RecursiveDeleteTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return RecursiveDeleteTransaction.performRequest(transaction);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
		
}

}
