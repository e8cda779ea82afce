/*
 * Reads a file's descriptor and returns it as the reply's data. perform routes through
 * performChecked: with security off, performRequest runs directly; otherwise it runs only after
 * CheckPermissionAspect approves the attempt from getObjectAccessRights, which names the file and
 * its parent directory. performRequest resolves the name to a FileID in the file namespace, reads
 * the descriptor from storage and hands it to createReply. A failure along the way becomes a null
 * descriptor and so a failure reply.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Value;

public class ReadTransaction extends BaseTransaction{
    private final LstoreFile filename;
    private final LstoreFileSystem.FsClass nsType;

    public ReadTransaction (ApiFactory apiFactory, String path, String filename, String loginid, String request_type){
        super(apiFactory, loginid, request_type);
        this.filename = new LstoreFile(path, filename);
        this.nsType = LstoreFileSystem.FsClass.file; 
    }
    
    public Vector<ObjectAccessAttempt> getObjectAccessRights(){
    	
    	FileID fileId;
    	FileID dir;
    	try {
    		fileId  = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(this.filename);
      
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(this.filename.getParentName());
			
		} catch (Exception e) {
			e.printStackTrace();
			// An empty list is returned when either lookup throws.
			return new Vector<ObjectAccessAttempt>();
			
		}
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		res.add(new ObjectAccessAttemptImplementation(dir, fileId, this.request_type));
		return res;
    	
    	
    	
    }
    
    public Request perform(){
    	return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
    	
    }
    
    /**
     * A non-null descriptor gives a success reply whose data is the descriptor's string form
     * encoded through Value.toBytes. A null descriptor gives a bare failure reply with no data.
     */
    public Request createReply(FileDescriptor fd){
        Request req;
        if (fd != null){
            req = LStoreRequests.createBasicReply(true);
            req.setData(new Value(fd.toString()).toBytes());
        }
        else {
           req = LStoreRequests.createBasicReply(false);
        }
        return req;
    }
    
    
    
    private static final Request performRequest(ReadTransaction transaction){
    	 FileDescriptor fd;
         try {
             FileID fid = transaction.getApiFactory().getNamespace(transaction.nsType).getFileID(transaction.filename);
             fd = transaction.getApiFactory().getStorage().read(fid);
         } catch (Exception e) {
             // Lookup and read failures both become null, so createReply handles them the same
             // way.
             fd = null;
             e.printStackTrace();
         }
         return transaction.createReply(fd);
        
    }
    
    private final static Object performChecked(ReadTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){  
		try {
			if (!LStoreRequests.USE_SECURITY)
				return ReadTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return ReadTransaction.performRequest(transaction);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// Reached when access is refused or the check throws.
		return LStoreRequests.createBasicReply(false);
		
    }
    
}
