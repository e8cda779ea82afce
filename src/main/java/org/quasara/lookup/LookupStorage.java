package org.quasara.lookup;

import java.net.InetSocketAddress;

import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.core.FileDescriptor;
import org.quasara.core.FileEntity;
import org.quasara.core.Storage;
import org.quasara.loci.AllocationUtil;
import org.quasara.loci.Mapping;
import org.quasara.util.FileID;
import org.quasara.util.Key;
import org.quasara.util.Value;

/**
 * Storage that keeps each file's exnode in its file entity in a back-end Lookup Service.
 */
public class LookupStorage extends LookupBase implements Storage 
{

    /**
     * Item name for the exnode string; read and delete use the same literal "EXNODE".
     */
    private final static String STORAGETYPE = "EXNODE";
    
    
  /**
   * Get a values item by referencing its Key.
   * @param fid referencing which item to get.
   */
	private FileEntity getFile(FileID fid) throws Exception {
		Key k = getKey(fid);
        Value val = getConnection().getValue(k);
        // The stored value must be a FileEntity. Anything else fails with "Bad file".
        Object v = val.getValue();
        if (v instanceof FileEntity) {
            return (FileEntity)v;
        } else {
            throw new Exception ("Bad file");
        }
	}

  /**
   * Extract the embedded key from a FileID.
   * Only works if the fileID is a HashFileID.
   */
	private Key getKey ( FileID fid ) {
		// Any FileID other than a HashFileID fails this cast with ClassCastException.
		return ((HashFileID)fid).getKey();
	}

	
	public LookupStorage ( InetSocketAddress sa) {
	    super(sa);
	}
	
    /**
     * Delete a file specified by fileID by deleting
     * every allocation of its exnode.
     */
    public void delete (FileID id) throws Exception
    {
    	FileEntity file = getFile(id);
        ExnodeFileDescriptor fd = new ExnodeFileDescriptor();
        fd.fromString((String)file.getItem("EXNODE"));
        // Only the allocations are removed here; the file entity and its name stay until the
        // namespace deletes them.
        for (Mapping map : fd.getExnode().mappings()) {
            AllocationUtil.deleteAllocation(map.getAllocation());
        }
    }
    /**
     * Read the file descriptor stored for a fileID.
     * @throws Exception 
     */
    public FileDescriptor read (FileID id) throws Exception
    {
    	FileEntity file = getFile(id);
        FileDescriptor fd = new ExnodeFileDescriptor();
        fd.fromString((String)file.getItem("EXNODE"));
        return fd;              
    }
    /**
     * Store the file descriptor in the file entity of the given FileID.
     * Always returns null.
     * @throws Exception 
     */
    public FileID write (FileID id, FileDescriptor fd,String loginid) throws Exception
    {
    	FileEntity file = getFile(id);
    	file.addItem(STORAGETYPE,fd.toString());
		// The whole entity is written back under the same key, so the stored exnode changes.
		getConnection().putValue(getKey(id), new Value(file));   	
    	return null;
    }
}
