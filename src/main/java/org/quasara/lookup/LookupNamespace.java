/*
 * Maps a file tree onto flat numeric keys in the lookup service reached through LookupBase's
 * connection. A key is built by KeyCreator from a directory id prefix and an item part hashed from
 * a name. Each directory's id is stored under the key formed from its path hash followed by zero
 * parts, and its entries lie in the range from (id, ONE) up to just below the first key of id+1.
 * makeDirectory writes the directory entity, that prefix-to-id entry and the dot and dotdot
 * hardlinks. resolveFile turns a path into a key through its parent's id, and stat, ls,
 * getDirContents and the delete methods all start from that key.
 */
package org.quasara.lookup;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.quasara.aspects.TraceFilesystemEntries;
import org.quasara.core.AbstractFile;
import org.quasara.core.DirectoryEntity;
import org.quasara.core.FileEntity;
import org.quasara.core.Hardlink;
import org.quasara.core.Namespace;
import org.quasara.core.Storage;
import org.quasara.util.FileID;
import org.quasara.util.Key;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.ModeBase;
import org.quasara.util.Stat;
import org.quasara.util.StatBase;
import org.quasara.util.Value;

/** 
 * This class is a nameSpace finder using a lookup service.
 *
 * <p>Stores names in the backing storage using keys in a prearranged manner.
 * File names are stored with their hash as part of the key.
 * A directory's id is stored under the key <b>DD.00.00.00</b>, where DD is the hash of its full path;
 * its children are stored under keys beginning with the directory id.
 */
public class LookupNamespace extends LookupBase implements org.quasara.core.Namespace {	  
    /* For internal use only! */
    protected interface ActionItem {
        /**
         * Called by recursiveTraverse once per non-directory entry, and then once for each
         * directory after its contents.
         */
        public void executeAction(LstoreFile file, String loginID, Storage storage) throws Exception;
    }
    
    /** Public constructor */
	  public LookupNamespace (InetSocketAddress sa) {
	    super(sa);
	  }
	  
    public final static String DOTDOT = ".."; // our own internal "Name" for the up-dir under this directory.
    public final static String DOT = "."; // our own internal "Name" for the current directory
	  /**
	   * Used as the second key part of a directory's dot link, with zero third and fourth parts;
	   * DOTDOT_KEY uses two in the same place.
	   */
	  public final static BigInteger DOT_KEY = KeyCreator.ONE;
	  public final static BigInteger DOTDOT_KEY = KeyCreator.ONE.add(KeyCreator.ONE);
	  
	  
	  /**
	   * The path is resolved without following hardlinks, and an empty map is returned for a
	   * missing entry or a non-directory. For id D, the range starts at (D, ONE), so the (D, 0, 0,
	   * 0) id entry is left out. It ends one below the first key of D+1, so no key of the next
	   * prefix is included.
	   */
	  public Map<Key,Value> getDirContents(LstoreFile dir, String loginid) throws Exception {
	      Map contents = new HashMap<Key,Value>();
	      Key k = resolveFile(dir, false);
	      Stat st = stat(k, loginid);
	      if (st==null){
	          return contents;
	      }
	      if (st.get_mode().isdir()) {
	    		DirectoryEntity d = (DirectoryEntity)getFileObject(k);
	    		BigInteger dir_prefix = d.getId();
	    		Key start = KeyCreator.getKey(dir_prefix, KeyCreator.ONE);
	    		BigInteger next_dir = dir_prefix.add(KeyCreator.ONE);
	    		BigInteger x = KeyCreator.getKey(next_dir, KeyCreator.ZERO).getValue();
	    		Key end = new Key(x.subtract(BigInteger.ONE));
	    		contents = getRange(start,end);
	  	  }
	      return contents;
	  }
	 
	  /**
	   * The storage check runs before deleteName because stat reads the name entry that deleteName
	   * clears; storage is touched only for regular files and only when storage is non-null.
	   */
	  public void delete (LstoreFile filename, String loginid, Storage storage) throws Exception {
			Log.trace ("Deleting " + filename);
			if ((storage!=null) && stat(resolveFile(filename,false),loginid).get_mode().isreg()) {
				storage.delete(getFileID(filename));
			}
			deleteName(filename,loginid);
		}
	  
	
		/**
		 * For a non-directory, getDirContents returns an empty map, so the entry is cleared at
		 * once. A directory is cleared only when nothing but its dot links remain, and an
		 * exception is thrown otherwise. After the entry is overwritten with Value.Null, it is
		 * stat'ed again, and the method throws if an entry is still found.
		 */
		public void deleteName(LstoreFile filename, String loginid) throws Exception {
	      Key k = resolveFile(filename,false);
	      Stat s = stat(k, loginid);
	      Map m = getDirContents(filename, loginid);
	      if (s.get_mode().isdir()) {
	    	  // The . and .. links are keyed inside this directory's own range, so they are left
	    	  // out of the emptiness check below, and cleared only when the directory goes.
	    	  m.remove(getDot(filename));
	    	  m.remove(getDotDot(filename));
	    	  if (m.isEmpty()) {
	    	  getConnection().putValue(getDot(filename), Value.Null);
	    	  getConnection().putValue(getDotDot(filename), Value.Null);
	    	  }
	      }
	      if (m.isEmpty()) {
	          getConnection().putValue(k, Value.Null);
	          if (stat(k, loginid)!=null) {
	              throw new Exception("Could not delete");
	          }
	        } else {
	          throw new Exception("Cannot Remove: Directory not empty!");
	        }	
		}
		/**
		 * Takes the id of the path itself rather than of its parent, so the link key falls inside
		 * that directory's own range. For id D, the dot key is (D, 1, 0, 0) and the dotdot key is
		 * (D, 2, 0, 0).
		 */
		private Key getDot(LstoreFile parent){
			return getDot(getDirectoryID(parent));
		}
		private Key getDot(BigInteger parent){
			return new Key( KeyCreator.getKeyValue(parent, DOT_KEY, KeyCreator.ZERO, KeyCreator.ZERO));
		}
		private Key getDotDot(LstoreFile parent){
			return getDotDot(getDirectoryID(parent));
		}
		private Key getDotDot(BigInteger parent){
			return new Key(KeyCreator.getKeyValue(parent, DOTDOT_KEY, KeyCreator.ZERO, KeyCreator.ZERO));
		}

		  /**
		   * Children are deleted before their directory, which deleteName needs because it refuses
		   * a directory that still has other entries.
		   */
		  public void recursiveDelete (LstoreFile file, String loginid, Storage storage) throws Exception {
		  	recursiveTraverse(file, loginid, storage,
				new ActionItem(){
					public void executeAction(LstoreFile file, String loginid, Storage storage) throws Exception {
						LookupNamespace.this.delete(file, loginid, storage);
					}
				}
			);		
		  }
		  

		  /**
		   * Walks depth first: entries holding a DirectoryEntity are recursed into, and every
		   * other entry gets the action. The directory itself is acted on last. Child paths are
		   * built from the directory's string and each entry's stored name.
		   */
		  public void recursiveTraverse (LstoreFile dir, String loginid, Storage storage, ActionItem action) throws Exception {
			  	Map contents = getDirContents(dir,loginid);
				Object val = null;
				for (Object e : contents.keySet()) {
			    	Key k = (Key)e;
			    	val = ((Value)contents.get(k)).getValue();
			    	String fn = ((AbstractFile)val).getName();
			    	LstoreFile theFile = new LstoreFile(dir.toString(),fn);
			    	if (val instanceof DirectoryEntity) {
			    		recursiveTraverse (theFile, loginid, storage, action);
			    	} else {
						action.executeAction(theFile,loginid,storage);
					}
	    		}
	    		action.executeAction(dir,loginid,storage);		
		  }
	  
  	/**
  	 * Retrieve a FileID if you know the filename.<br>
  	 * Note that we use a HashFileID,
  	 * which just returns the resolved key for the file.
  	 */
  	public FileID getFileID ( LstoreFile filename ) throws java.io.IOException {
  		// The key is resolved without following hardlinks, so a link's FileID is the link's own
  		// key.
  		return new HashFileID(resolveFile(filename, false));
  	}
	
		/**
		 * Unlike getDirContents, this follows hardlinks and returns null for a missing path. For a
		 * directory, it lists keys first and then fetches each value, one call per entry; values
		 * that are not AbstractFile are skipped. A non-directory yields a one-element list holding
		 * its base name.
		 */
		public java.util.Vector<String> ls (LstoreFile dir, String loginid) throws Exception {
			Key k = resolveFile(dir, true);
	      Stat st = stat(k, loginid);
	      if (st==null){
	          return null;
	      }
	      java.util.Vector result = new java.util.Vector(); 
	      if (st.get_mode().isdir()) {
		      DirectoryEntity d = (DirectoryEntity)getFileObject(k);
		      Key start = KeyCreator.getKey(d.getId(), KeyCreator.ONE);
		      BigInteger next_dir = d.getId().add(KeyCreator.ONE);
		      BigInteger x = KeyCreator.getKey(next_dir, KeyCreator.ZERO).getValue();
		      Key end = new Key(x.subtract(BigInteger.ONE));
		      Iterator iter = getConnection().getKeys(start,end).iterator();
		      while (iter.hasNext()) {
		      	Key code = (Key)iter.next();
		        Object o = getConnection().getValue(code).getValue();
		        if ( o instanceof AbstractFile) {
		        	AbstractFile rentry = (AbstractFile)o;  
		        	result.add(rentry.getName());
		        }
		      }
		      return result;
      } 
            result.add(dir.getBaseName().toString());
            return result;
			
		}
	
		/**
		 * The parent must already have a registered id. A path with no parent gets
		 * KeyCreator.NULL, so top-level directories pass this check.
		 */
		public void makeDirectory (LstoreFile dir) throws Exception {
			TraceFilesystemEntries.aspectOf().beforeMakeDirectory(dir);
			BigInteger parentDID = getDirectoryID(dir.getParentName());
			if (parentDID==null) {
				throw new Exception("Parent directory does not exist");
			}
			// compute the new directory's id
			BigInteger newDID = getHashFullFilename(dir);
			DirectoryEntity entity = new DirectoryEntity(dir.getBaseName().toString(), newDID);
			getConnection().putValue(getFullObjectID(dir), new Value(entity));
			// map the directory prefix to the directory id
			BigInteger dir_entry = KeyCreator.getKeyValue(newDID, KeyCreator.ZERO, KeyCreator.ZERO, KeyCreator.ZERO);
			// This entry is what later lets getDirectoryID on this path return newDID, which
			// resolveFile for any child and getDot(LstoreFile) depend on.
			getConnection().putValue(new Key(dir_entry), new Value(newDID));
			// Make a "Dot" in the current directory.
			makeDot(dir,newDID);
			// Make a "DotDot" in the current directory.
			makeDotDot(dir, newDID);
		}
		/**
		 * Any value already stored at the unfollowed key, whether a file, a link or a directory,
		 * blocks creation.
		 */
		private Key getFullObjectID (LstoreFile dir) throws java.io.IOException, Exception{
            Key fullobjectID = resolveFile(dir,false);
            // Make sure directory doesn't exist
            if (getConnection().getValue(fullobjectID) != null) 
                throw new Exception(dir.getBaseName().toString() + " already exists");
            return fullobjectID;
		}
	
	 
	  /**
	   * Hardlinks are followed, so naming a path that is a link writes at its target. Any value
	   * already at that key is overwritten without a check.
	   */
	  public FileID nameFile (LstoreFile file, String loginid) throws Exception {
			Key key = resolveFile(file, true);
			FileEntity entity = new FileEntity(file.getBaseName().toString());
			getConnection().putValue(key,new Value(entity));
    		return new HashFileID(key);
	  }
	  
	  
	    /**
	     * Following hardlinks here means a link reports its target's mode. Only the private
	     * overload, given an unfollowed key, can report islnk.
	     */
	    public Stat stat (LstoreFile file, String loginid) throws Exception {
	    	return stat(resolveFile(file,true), loginid);
	    }
	  
	    private Stat stat (Key k, String loginid) {
	    	AbstractFile entry = getFileObject(k);
	        if (entry == null) return null;
	        Stat result = new StatBase();
	        Stat.Mode mode = new ModeBase();
	        boolean isdir = entry instanceof DirectoryEntity;
	        boolean islink = entry instanceof Hardlink;
	        mode.set_isdir(isdir);
	        mode.set_islnk(islink);
	        // Any entry that is neither a DirectoryEntity nor a Hardlink, such as a FileEntity,
	        // counts as regular.
	        mode.set_isreg(!isdir && !islink);
	        result.set_mode(mode);
	        return result;
	    }

	    /**
	     * Differs from resolveFile by hashing only the base name as the item part.
	     */
	    private Key newResolveFile (LstoreFile file, boolean followHardlinks) throws java.io.IOException {
	    	BigInteger prefix = getDirectoryID(file.getParentName());
	    	BigInteger item = KeyCreator.stringToKeyPart(file.getBaseName().toString());
	    	return followHardlinks? getTargetKey(KeyCreator.getKey(prefix,item)) : KeyCreator.getKey(prefix,item);
	    }

	    /**
	     * The prefix is the parent's id: KeyCreator.NULL when there is no parent, or null when the
	     * parent has no id entry. The item is a hash of the full path string, except for "." and
	     * "..", which hash the bare name, so their item part is the same in every directory.
	     */
	    private Key resolveFile (LstoreFile file, boolean followHardlinks) throws java.io.IOException {
	        BigInteger item;
	    	BigInteger prefix = getDirectoryID(file.getParentName());
	    	String basename = file.getBaseName().toString();
	        if(basename.equals(DOT) || basename.equals(DOTDOT)){
	        	item = KeyCreator.stringToKeyPart(basename);
	        } else {
	        	item = KeyCreator.stringToKeyPart(file.toString());
    		}
	    	return followHardlinks? getTargetKey(KeyCreator.getKey(prefix,item)) : KeyCreator.getKey(prefix,item);
	    }
	    

	    /**
	     * Keeps following link targets until it reaches a non-link or an empty key, and returns
	     * that last key, which may have no entry.
	     */
	    private Key getTargetKey (Key k) {
	        Key result = k;
	    	AbstractFile entry = getFileObject(result);
	        while (entry instanceof Hardlink) {
	            result = ((Hardlink)entry).getLink();
	            entry = getFileObject(result);
	        }
	        return result;
	    }
	    
	    /**
	     * Returns null when the key has no value. It must not be given a directory prefix key,
	     * whose value is a BigInteger id and not an AbstractFile.
	     */
	    private AbstractFile getFileObject (Key k) {
	    	Value v = getConnection().getValue(k);
	        if (v == null) return null;
	        return (AbstractFile)v.getValue();
	    }

  	
	    private void makeDotDot (LstoreFile fullpath, BigInteger dirKey) throws java.io.IOException{
	    	// A path with no parent gets a dotdot link pointing at its own entry.
	    	LstoreFile dirname = (fullpath.getParentName()==null ? fullpath : fullpath.getParentName());
	    	Hardlink directoryDotDotLink = new Hardlink(DOTDOT, resolveFile(dirname,false));
			getConnection().putValue(getDotDot(dirKey), new Value(directoryDotDotLink));	    	
	    }
	    private void makeDot ( LstoreFile fullpath, BigInteger dirKey) throws java.io.IOException {
	    	Hardlink directoryDotLink = new Hardlink(DOT, resolveFile(fullpath,false));
			getConnection().putValue(getDot(dirKey), new Value(directoryDotLink));			
	    }

    
    /** This method hashes the full filename with its '/'s to create the directory id.
     */
    private BigInteger getHashFullFilename (LstoreFile dir) throws java.io.IOException{
    	// A null parent is passed through as-is when the full name is rebuilt for hashing.
    	String parentString = dir.getParentName() == null ? null : dir.getParentName().toString();
    	String filename = new LstoreFile( parentString, dir.getBaseName().toString() ).toString();
        return KeyCreator.stringToKeyPart(filename);
    }
    
    /** This method hashes the full path to a directory to create the directory prefix,
     * with the remaining key parts set to zero.
     */
    private BigInteger getDirectoryPrefix (LstoreFile path){
        // Yields (hash(path), 0, 0, 0), the same key that makeDirectory fills with the directory
        // id.
        return KeyCreator.getKeyValue(KeyCreator.stringToKeyPart(path.toString()),KeyCreator.ZERO,KeyCreator.ZERO,KeyCreator.ZERO);
    }
    
    private BigInteger getDirectoryID (LstoreFile path){
        // KeyCreator.NULL stands for "no parent", while a null return means the path has no
        // registered directory id.
        if(path==null) return KeyCreator.NULL;
        Value val = getConnection().getValue(new Key(getDirectoryPrefix(path)));
        if(val == null){
            return null;
        } else {
            return (BigInteger)val.getValue();
        }
    }
    
    private Map<Key,Value> getRange (Key start, Key end) {
        return getConnection().getValues(start,end);
    }
}
