/*
 * Creates a directory named dirname under path in the file namespace and answers with a basic
 * success or failure reply. perform hands the transaction to performChecked, which runs
 * performRequest directly when LStoreRequests.USE_SECURITY is off, and otherwise only after
 * CheckPermissionAspect.verifyAccess approves it. A refusal or any exception yields a failure
 * reply. getObjectAccessRights supplies what that check looks at: the FileIDs of path and of its
 * parent.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

public class MkDirTransaction extends BaseTransaction {
    private final String path;
    private final String dirname;
    private final LstoreFileSystem.FsClass nsType;

    public MkDirTransaction(ApiFactory apiFactory, String path, String dirname, String loginid, String request_type) {
        super(apiFactory, loginid, request_type);
        this.path = path;
        this.dirname = dirname;
        // The namespace class is fixed to file; performRequest looks the namespace up through this
        // field.
        this.nsType = LstoreFileSystem.FsClass.file;
    }
    
    public Vector<ObjectAccessAttempt> getObjectAccessRights(){
    	FileID fileId;
    	FileID dir;
    	try {
    		// The access attempt is built on path itself, the directory that receives the new
    		// entry, not on path plus dirname.
    		fileId  = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(path));
			
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(path).getParentName());
			
		} catch (Exception e) {
			e.printStackTrace();
			// If either lookup throws, an empty list is returned rather than a partial one.
			return new Vector<ObjectAccessAttempt>();
		}
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		res.add(new ObjectAccessAttemptImplementation(dir, fileId, this.request_type));
		return res;
    	
    }
    
    public Request perform(){
    	return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
    	
    }
    
    private static final Request performRequest(MkDirTransaction transaction){
    	boolean success = true;
        try {
            LstoreFile newDir = new LstoreFile(transaction.path, transaction.dirname);
            // If makeDirectory throws, the request counts as failed; the reply carries only the
            // boolean.
            transaction.getApiFactory().getNamespace(transaction.nsType).makeDirectory(newDir);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return LStoreRequests.createBasicReply(success); 
    }
    
    private final static Object performChecked(MkDirTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){  
		try {
			if (!LStoreRequests.USE_SECURITY)
				return MkDirTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return MkDirTransaction.performRequest(transaction);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
		
    }
    
}
