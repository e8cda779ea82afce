/*
 * Moves a single file to a new name by writing its stored descriptor under a freshly named
 * destination and then removing the source name. perform goes through performChecked, which runs
 * performRequest directly when security is off, or after CheckPermissionAspect approves the
 * attempt from getObjectAccessRights. That attempt names the source file and its parent directory.
 * performRequest first asks canProceed; a refusal there, a failed permission check or an exception
 * all give a failure reply.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Stat;

public class MoveTransaction extends BaseTransaction{
    private final LstoreFile src;
    private final LstoreFile dest;
    private final LstoreFileSystem.FsClass nsType;
    private final String loginid;

    public MoveTransaction (ApiFactory apiFactory, String srcpath, String srcfilename, String path, String filename, String loginid, String request_type){
        super(apiFactory, loginid, request_type);
        // Kept for the stat, nameFile, write and deleteName calls in canProceed and
        // performRequest, which all pass it on.
        this.loginid = loginid;
        this.src = new LstoreFile(srcpath, srcfilename);
        this.dest = new LstoreFile(path, filename);
        this.nsType = LstoreFileSystem.FsClass.file;
    }
    

    public Vector<ObjectAccessAttempt> getObjectAccessRights(){
    	FileID fileId;
    	FileID dir;
    	try {
    		fileId  = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(this.src);
			dir = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(this.src.getParentName());
			
		} catch (Exception e) {
			e.printStackTrace();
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
     * Returns true only when the source exists and is not a directory, the destination does not
     * exist yet, and the destination's parent exists and is a directory; a null stat is taken as
     * absence. For example, moving /a/f to /b/g is refused if /b/g already exists or /b is
     * missing, and a directory source is always refused.
     */
    private boolean canProceed(Namespace ns) throws Exception{
        Stat srcStat = ns.stat(src, loginid);
        Stat dstStat = ns.stat(dest, loginid);
        Stat dstParentStat = ns.stat(dest.getParentName(), loginid);
        if(srcStat != null && !srcStat.get_mode().isdir()){
            if(dstStat == null && dstParentStat != null && dstParentStat.get_mode().isdir()){
                return true;
            }
        }
        return false;
    }
    
    
    
    private static final Request performRequest(MoveTransaction transaction){
    	boolean success = false;
        try {
            Namespace ns = transaction.getApiFactory().getNamespace(transaction.nsType);
            if (transaction.canProceed(ns)){
                Storage st = transaction.getApiFactory().getStorage();
                FileID fid = ns.getFileID(transaction.src);
                FileDescriptor fd = st.read(fid);
                // nameFile creates the destination name and returns the FileID under which the
                // source's descriptor is written, so the destination ends up holding the same
                // descriptor as the source.
                st.write(ns.nameFile(transaction.dest, transaction.loginid), fd, transaction.loginid);
                // The source name is removed only after the write returns; if the read or the
                // write throws, deleteName is skipped and the source name stays.
                ns.deleteName(transaction.src, transaction.loginid);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return LStoreRequests.createBasicReply(success);
        
    }
    
    private final static Object performChecked(MoveTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){  
		try {
			if (!LStoreRequests.USE_SECURITY)
				return MoveTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return MoveTransaction.performRequest(transaction);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
		
    }
    

}
