/*
 * Wraps another Namespace and rewrites every path before passing the call on. Each method adds the
 * PathPrefixer's prefix to its LstoreFile argument, delegates to the wrapped namespace with the
 * other arguments unchanged, and returns that namespace's result. Callers work with unprefixed
 * paths while the wrapped namespace sees prefixed ones. SimpleLookupApiFactory uses this to apply
 * the path translator of the requested file-system class.
 */
package org.quasara.core;

import java.util.Map;
import java.util.Vector;

import org.quasara.util.FileID;
import org.quasara.util.Key;
import org.quasara.util.LstoreFile;
import org.quasara.util.PathPrefixer;
import org.quasara.util.Stat;
import org.quasara.util.Value;

public class NamespaceFilter implements Namespace{
    /**
     * Supplies the prefix added to every incoming path.
     */
    private PathPrefixer translator;
    private Namespace ns;
    
    public NamespaceFilter(Namespace ns, PathPrefixer translator){
        this.ns = ns;
        this.translator = translator;
    }

    /** the namespace under the filter, where paths have no prefix */
    Namespace getNamespace() {
        return this.ns;
    }

    public void delete(LstoreFile filename, String loginid, Storage storage) throws Exception {
        this.ns.delete(this.translator.addPrefix(filename), loginid, storage);
        
    }

    /**
     * Only the name is translated; the returned FileID is passed back unchanged.
     */
    public FileID getFileID(LstoreFile filename) throws Exception {
       
        return this.ns.getFileID(this.translator.addPrefix(filename));
    }

    public Vector<String> ls(LstoreFile dir, String loginid) throws Exception {
        return this.ns.ls(this.translator.addPrefix(dir), loginid);
    }

    public void makeDirectory(LstoreFile dir) throws Exception {
        this.ns.makeDirectory(this.translator.addPrefix(dir));
        
    }

    public FileID nameFile(LstoreFile file, String loginid) throws Exception {

        return this.ns.nameFile(this.translator.addPrefix(file), loginid);
    }

    public Stat stat(LstoreFile filename, String loginid) throws Exception {
        return this.ns.stat(this.translator.addPrefix(filename), loginid);
    }

    public Map<Key, Value> getDirContents(LstoreFile filename, String loginid)  throws Exception {
        return this.ns.getDirContents(this.translator.addPrefix(filename), loginid);
    }

	public void recursiveDelete(LstoreFile file, String loginid,
			Storage storage) throws Exception {
		this.ns.recursiveDelete(this.translator.addPrefix(file), loginid, storage);
	}

	/**
	 * Unlike delete and recursiveDelete, this call takes no Storage argument.
	 */
	public void deleteName(LstoreFile fileName, String loginid) throws Exception {
		this.ns.deleteName(this.translator.addPrefix(fileName), loginid);
	}
   
}
