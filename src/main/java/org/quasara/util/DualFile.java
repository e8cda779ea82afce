/*
 * Wraps a java.io.File as a Composite so HierarchyIterator can walk a directory tree. After delete
 * succeeds, getFile and iterator return null and isContainer returns false. main prints every path
 * under the catalog's filesystem directory, with the root last.
 */
package org.quasara.util;

import java.io.File;
import java.util.Iterator;

/**
 * Simple class which allows you to work with a standard
 * java.io.File using the Composite pattern. 
 *
 */
public class DualFile implements Composite<DualFile> {
    
    /**
     * Reads the directory listing afresh on each call and tracks only an index, so entries added
     * or removed between calls shift what the later calls return.
     */
    public class DirIterator implements Iterator<DualFile> {
	private int current = 0;
	private File file;
	public DirIterator(File dir) {
	    file = dir;
	}

	public boolean hasNext() {
	    if( file.list().length  > current) return true;
	    else return false;
	} 

	public DualFile next() {
	    return new DualFile(file.listFiles()[current++]);
	}

	/**
	 * Steps back to the index of the entry last returned by next and deletes that entry, so the
	 * following entry slides into that index; with an empty listing it deletes the directory
	 * itself.
	 */
	public void remove() {
	    if(current > 0) current--;
	    File f =null;
	    try{
		File[] list = file.listFiles();
		if(list.length > 0)
		    f = new DualFile(list[current]).getFile();
		else
		    f = file;
	    }catch(ArrayIndexOutOfBoundsException e){
		Log.debug("an index of " + current + " created an ArrayIndexOutOfBounds exception on "+getClass().getCanonicalName() );
	    }
	    if( f.delete()){
		Log.debug("Succesfully deleted "+f);
	    }else{
		Log.debug("Failed to delete "+f);
	    }
	}
    }

    private final File file;
    /**
     * Set only by delete.
     */
    private boolean deletedSelf = false;
    private Iterator<DualFile> iter;

    public DualFile (File f){
	file = f;
	// Created once, so every call to iterator shares this position; a second walk resumes where
	// the first one stopped.
	iter = new DirIterator(f);
    }    

    public File getFile() {
        if (deletedSelf) return null;
	return file;
    }

    public boolean isContainer() {
        if (deletedSelf) return false;
	return file.isDirectory();
    }

    public boolean delete() {
	deletedSelf = file.delete();
	return deletedSelf;
    }

    public static void main(String[] args) {
	// The lstore.catalog system property chooses the root; the path shown is the default.
	DualFile root = new DualFile(new File(System.getProperty("lstore.catalog", "/var/lstore/lstore_fs") + "/lstore/filesystem"));
	HierarchyIterator<DualFile> hi = new HierarchyIterator<DualFile>(root);
	while(hi.hasNext()) 
	    Display.infoline(hi.next().getFile().toString());
    }

    public Iterator<DualFile> iterator() {
	if (deletedSelf) return null;
	return iter;
    }
} // end DualFile
