/*
 * Wraps a FileSpecifier as a tree node whose children, when it is a directory, come from an inner
 * iterator. That iterator reads the directory listing in windows of 100 names, skips "." and "..",
 * and wraps each name as a child node. Each node builds one iterator at construction, and iterator
 * returns that same instance. main logs in, walks a tree with HierarchyIterator and prints each
 * node.
 */
package org.quasara.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.quasara.client.FileSpecifier;
import org.quasara.client.FileSpecifierFactory;
import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;

public class CompositeClientSideLstoreFile implements Composite<CompositeClientSideLstoreFile> {

	private FileSpecifier root;
	private ClientSideLstoreFileIterator it;
	
	public class ClientSideLstoreFileIterator implements Iterator<CompositeClientSideLstoreFile> {
	
		/**
		 * Index i lies in window i/100 at position i%100; for example, index 250 is window 2,
		 * position 50.
		 */
		private final int FILES_PER_WINDOW=100;
		
		/**
		 * Stays -1 until the first window is built, then rises by one with each window.
		 */
		private int currentWindowOffset=-1;
		private String[] window=null;
		private int counter=0;
		/**
		 * Holds the entry count without "." and "..", or -1 until getDirSize first lists the
		 * directory.
		 */
		private int dirSize=-1;
		
		private FileSpecifier theFile;
		
		public ClientSideLstoreFileIterator(FileSpecifier f)
		{
			theFile=f;
			// Only directories get a first window; for other files hasNext returns false and
			// window stays null.
			if (theFile.isDirectory())
				initIterator();
		}
		
		private void initIterator()
		{
			try {
				updateWindow(0);
			} catch (IOException e) {
				// A failed first load is only printed, and getNextName tries to load the window
				// again when it is needed.
				e.printStackTrace();
			}
		}
		
		public boolean hasNext()
		{
			try {
				if (theFile.isDirectory()) {
					// The count is cached, so entries added after the first listing are never
					// reached.
					if (getDirSize() > counter)
						return(true);
					else
						return(false);
				} else
					return(false);
			} catch (IOException e) {
				return(false);
			}
		}
		
		public CompositeClientSideLstoreFile next()
		{
			String nextFile=null;
			try {
				// counter is advanced before the lookup, so a name that fails is skipped and not
				// retried.
				nextFile=getNextName(counter++);
				Log.trace("nextFile is "+nextFile);
				return(new CompositeClientSideLstoreFile(theFile.addPath(nextFile)));
			} catch (IOException e) {
				Log.error("IOException while iterating through "+theFile.toString() + ": " + e.getMessage());
				// Errors give a null element instead of an exception, so callers must check for
				// null.
				return(null);
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.error("ArrayIndexOutOfBoundsException while iterating through "+theFile.toString());
				return(null);
			}
		}
		
		public void remove()
		{
			// Remove is not supported
		}
		
		private String getNextName(int index) throws IOException
		{
			int windowIndex=getWindowIndex(index);
			
			// When the index is outside the loaded window, the window is loaded again and the
			// position recomputed against the new offset.
			if (windowIndex==-1) {
				updateWindow(index);
			}
			windowIndex=getWindowIndex(index);
			if ( (windowIndex != -1) && ( windowIndex < window.length) )
				return(window[windowIndex]);
			else
				throw new ArrayIndexOutOfBoundsException();
		}
		
		private int getWindowIndex(int index)
		{
			int windowIndex=-1;
			int windowOffset;
			
			
			windowOffset=index/FILES_PER_WINDOW;
			if (windowOffset != currentWindowOffset)
				return(-1);
			else
				windowIndex=index % FILES_PER_WINDOW;
			
			return(windowIndex);
		}
		
		
		private void updateWindow(int index) throws IOException
		{
			int begginingIndex;
			int remaining;
			int windowSize;
			int endIndex;
			Vector<String> ls;
			
			begginingIndex=index;
			// The directory is listed again on every window load, not taken from the getDirSize
			// result.
			ls=removeDotAndDotDot(theFile.list());
			Log.debug("Directory contains "+ls.size()+" entries");
			// With 250 entries the calls at indexes 0, 100 and 200 see 250, 150 and 50 remaining,
			// giving windows ending at 100, 200 and 250.
			remaining=ls.size() - (currentWindowOffset +1 ) * FILES_PER_WINDOW;
			windowSize=Math.min(FILES_PER_WINDOW,remaining);
			Log.trace("windowSize is "+windowSize);
			endIndex=begginingIndex+windowSize;
			if (begginingIndex > endIndex) {
				return;
			} else {
				Log.trace("creating a window from "+begginingIndex+" to "+endIndex);
				// subList excludes endIndex, so the window holds names begginingIndex through
				// endIndex-1.
				window=ls.subList(begginingIndex, endIndex).toArray(new String[0]);
				// The offset moves up by one and is not derived from index, so windows assume
				// reads in order from the start.
				currentWindowOffset++;
				Log.trace("window has "+window.length+" elements");
			}
		}

		private int getDirSize() throws IOException
		{
			if (dirSize==-1)
				dirSize=removeDotAndDotDot(theFile.list()).size();
			return(dirSize);
		}
		
		private Vector<String> removeDotAndDotDot(List<String> candidate)
		{
			Vector<String> result=new Vector<String>();
			for (String s: candidate) {
				if ( (! s.equals(".")) && (! s.equals("..")) )
					result.add(s);
			}

			return(result);
		}
	}

	public CompositeClientSideLstoreFile(FileSpecifier f)
	{
		root=f;
		// The iterator is built once, so each node's children can be walked only once.
		it=new ClientSideLstoreFileIterator(root);
	}
	
	public boolean isContainer() {
		return(root.isDirectory());
	}
	
	public Iterator<CompositeClientSideLstoreFile> iterator() {
		return(it);
	}

	public FileSpecifier getFileSpecifier()
	{
		return(root);
	}
	

	public static void main(String[] args)
	{
		LstoreApi conn=new LstoreApiImplementation(System.getProperty("LSERVER_HOST", "testmeta1.example"),LStoreSettings.LSERVER_PORT);
		boolean loggedIn=conn.initialLogin(null,"lstore_root", Password.getMD5hashPassword("changeme"),"127.0.0.1",null,null);
		
		if (loggedIn) {
			CompositeClientSideLstoreFile s=new CompositeClientSideLstoreFile(FileSpecifierFactory.getFileSpecifier(System.getProperty("LSERVER_HOST", "testmeta1.example")+":/home/someuser/testweb2/web/p121b/solutions/HW5/", "lstore_root"));
			HierarchyIterator<CompositeClientSideLstoreFile> hi=new HierarchyIterator<CompositeClientSideLstoreFile>(s);
			while(hi.hasNext()) {
				Display.infoline(hi.next().toString());
			}
		} else {
			Display.infoline("Could not log into server");
		}
	}
	
	@Override
	public String toString() {
		return(root.toString());
	}

	/**
	 * Always returns false.
	 */
	public boolean delete() {
		// Deletion is not supported
		return false;
	}

}
