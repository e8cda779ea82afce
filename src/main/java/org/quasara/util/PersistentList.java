/*
 * Implements a List whose elements live as separate serialized files in one directory, so the
 * contents outlast the process. Memory holds only a ListElement per entry, pairing the element's
 * hashCode with its file name. Every read, including get, iteration, toArray and equality checks,
 * deserializes a fresh copy from disk. The public constructor checks the directory and loads each
 * readable file in it; add writes a new file under a random name not yet in usedNames. Positional
 * insertion, bulk changes, set and iterator mutation throw UnsupportedOperationException.
 */
package org.quasara.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class PersistentList<T extends Serializable> implements List<T> {
	private final File localRoot;
	/**
	 * The entry order here is the list order; for a loaded directory it is the order File.list
	 * returned.
	 */
	private final List<ListElement> theList;

	/**
	 * Walks theList and deserializes each entry when it is reached; a read failure prints a stack
	 * trace and yields null instead of throwing.
	 */
	private class PersistentListIterator implements Iterator<T>, ListIterator<T> {
		private ListIterator<ListElement> it;

		PersistentListIterator(int n) {
			it = theList.listIterator(n);
		}

		public void add(T e) throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Operation not supported on this implementation");
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public boolean hasPrevious() {
			return it.hasPrevious();
		}

		public T next() {
			T out = null;

			ListElement le = it.next();
			try {
				out = getElementFromFile(le.fileName);
				return out;
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		public int nextIndex() {
			return it.nextIndex();
		}

		public T previous() {
			T out = null;

			ListElement le = it.previous();
			try {
				out = getElementFromFile(le.fileName);
				return out;
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		public int previousIndex() {
			return it.previousIndex();
		}

		public void remove() throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Operation not supported in this implementation");
		}

		public void set(T e) throws UnsupportedOperationException {
			throw new UnsupportedOperationException("Operation not supported in this implementation");
		}

	}

        /**
         * Holds the file names taken in localRoot; generateUniqueName checks it so that a new
         * element does not overwrite a file this instance knows of.
         */
        private final Set<String> usedNames = new HashSet<String>();
	/**
	 * Held by add and clear; subList views share it with their parent list.
	 */
	private final Object lock;
	
	/**
	 * Throws if rootn is missing, is not a directory or is not writable, and only then loads the
	 * files already present.
	 */
	public PersistentList(String rootn)
												throws FileNotFoundException, IOException {
		this.localRoot = new File(rootn);
		this.theList = new Vector<ListElement>();
		this.lock = new Object();
		throwIfError();
		initList();
	}

	/**
	 * Builds a view over a slice of a parent's entries, sharing them and the lock. It runs the
	 * directory checks but does not rescan the directory, so its own usedNames starts empty.
	 */
	private PersistentList(String rootn, List<ListElement> list, Object lock) 
							throws FileNotFoundException, IOException {
		this.localRoot = new File(rootn);
		this.theList = list;
		this.lock = lock;
		throwIfError();
	}
	
	private void initList() {
		String[] filesInDir = this.localRoot.list();

		if(filesInDir.length > 0) {
			parseFiles(filesInDir);
		}
	}

	private void parseFiles(String[] list) {
		T element = null;
		boolean validElement = true;

		// A file that fails to open or deserialize is skipped. The flag is reset after each file
		// so that one bad file does not drop later ones.
		for(String f: list) {
			try {
				element = getElementFromFile(f);
			} catch(IOException e) {
				validElement = false;
			} catch(ClassNotFoundException ee) {
				validElement = false;
			}

			if(validElement) {
				this.theList.add(new ListElement(element.hashCode(), f));
				this.usedNames.add(f);
			}

			validElement = true;
		}
	}

	private T getElementFromFile(String fileName) throws IOException, ClassNotFoundException {
		T theElement = null;
		// The stream is closed even when readObject throws. The cast is unchecked, so a file
		// holding another type only fails where the value is used.
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFile(fileName)));
		try {
			theElement = (T)ois.readObject();
		} finally {
			ois.close();
		}
		return theElement;
	}

	private void createElement(T element, File file) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
		oos.writeObject(element);
		oos.flush();
		oos.close();
	}

	//Generate a random number between 0 and Long.MAX_VALUE
	private String generateRandomLong() {
		// The generator is reseeded from the clock on each call, so calls in the same millisecond
		// return the same value, and generateUniqueName keeps drawing until a different one
		// appears.
		Random rand = new Random(System.currentTimeMillis());
		long randomLong = rand.nextLong();
		if(randomLong < 0) {
			randomLong *= -1;
		}
		return Long.toString(randomLong);
	}

	private String generateUniqueName() {
		String tmp = null;

		while(true) {
			tmp = generateRandomLong();
			// Names from loaded files and earlier adds are in usedNames; a match loops for another
			// draw.
			if(!usedNames.contains(tmp)) {
				return tmp;
			}
		}
	}


	private File getFile(String elementName) {
		return new File(localRoot, elementName);
	}

	private void throwIfError() throws FileNotFoundException, IOException {
		String root = this.localRoot.getAbsolutePath();

		// The checks run in order: existence, then directory, then a write probe. Each failure
		// throws with the absolute path in the message.
		if(!this.localRoot.exists()) {
			throw new FileNotFoundException(root + " doesn't exist");
		}

		if(!this.localRoot.isDirectory()) {
			throw new IOException( root + " is not a directory");
		}

		if(!isWritable()) {
			throw new IOException(root + " is not writable");
		}
	}

	private boolean isWritable() {
		// Probes writability by creating and deleting a file named tmpfile. If that file already
		// exists, createNewFile returns false and the directory counts as not writable.
		String tmpFileName = "tmpfile";
		File tmpFile = new File(this.localRoot, tmpFileName);
		try {
			if(tmpFile.createNewFile()) {
				if(tmpFile.delete()) {
					return true;
				}
			}
			return false;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean add(T e) {
		synchronized(lock) {
			// The stored hash lets ListElement.equals skip the file read for elements whose
			// hashCode differs.
			int hash = e.hashCode();	
			String uniqName = generateUniqueName();
			try {
				// The entry and name are recorded only after the file is written, so a failed
				// write leaves the list unchanged and returns false.
				createElement(e, getFile(uniqName));
				this.theList.add(new ListElement(hash, uniqName));
				this.usedNames.add(uniqName);
				return true;
			} catch(IOException ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	public void add(int index, T element) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public boolean addAll(Collection<? extends T> c) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public boolean addAll(int index, Collection<? extends T> c) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public void clear() {
		synchronized(lock) {
			// Entries whose file can be neither deleted nor renamed are still dropped from the
			// list.
			for(ListElement le: this.theList) {
				removeElement(le);
			}

			this.theList.clear();

			this.usedNames.clear();
		}
	}

	public boolean contains(Object o) {
		// Matching goes through ListElement.equals, which calls o.hashCode(), so o must not be
		// null.
		return myContains(this.theList, o);
	}
	
	private boolean myContains(List<ListElement> list, Object o) {
		boolean found = false;

		for(ListElement element: list) {
			if(element.equals(o)) {
				found = true;
				break;
			}
		}

		return found;
	}



	public boolean containsAll(Collection<?> c) {
		// An empty collection returns true.
		for(Object o: c) {
			if(!contains(o)) {
				return false;
			}
		}

		return true;
	}


	public T get(int index) {
		try {
			// An out-of-range index throws from the backing list; a read failure returns null.
			return getElementFromFile(this.theList.get(index).getFileName());
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} 
	}

	public int indexOf(Object o) {
		return myIndexOf(this.theList, o);
	}

	public boolean isEmpty() {
		return this.theList.isEmpty();
	}

	public Iterator<T> iterator() {
		return new PersistentListIterator(0);
	}

	public int lastIndexOf(Object o) {
		// Scans from the end so the last matching position is found first.
		for(int i = this.theList.size() - 1; i >= 0; i--) {
			if(this.theList.get(i).equals(o)) {
				return i;
			}
		}

		return -1;
	}

	public ListIterator<T> listIterator() {
		return new PersistentListIterator(0);
	}

	public ListIterator<T> listIterator(int index) {
		return new PersistentListIterator(index);
	}

	public boolean remove(Object o) {
		int index = myIndexOf(theList, o);

		if(index != -1) {
			// The entry leaves the list even when its file could not be removed; the return value
			// then reports false.
			boolean success = removeElement(this.theList.get(index));
			this.theList.remove(index);
			return success;
		}

		return false;
	}

	private int myIndexOf(List<ListElement> list, Object o) {
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).equals(o)) {
				return i;
			}
		}

		return -1;
	}

	private boolean removeElement(ListElement element) {
		// If the delete fails, the file is renamed with a delete_me_ prefix; if both fail, the
		// method returns false and the name stays reserved.
		File f = getFile(element.getFileName());

		// If the file can't be deleted, rename it out of the way
		if(!f.delete()) {
			if(!f.renameTo(getFile("delete_me_" + element.getFileName()))) {
				return false;
			}
		}

		//Only reuse names that have been properly deleted
		this.usedNames.remove(element.getFileName());
		return true;
	}

	public T remove(int index) {
		// The entry is removed first and the element is then read back to be returned. A failed
		// read returns null, but the file is still removed.
		ListElement le = this.theList.remove(index);
		T out = null;
		try {
			out = getElementFromFile(le.getFileName());
		} catch(IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		removeElement(le);
		return out;
	}

	public boolean removeAll(Collection<?> c) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public boolean retainAll(Collection<?> c) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public T set(int index, T element) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Operation Not supported on this implementation");
	}

	public int size() {
		return this.theList.size();
	}

	public List<T> subList(int fromIndex, int toIndex) {
		try {
			// The view shares entries with this list through the backing list's subList, so adds,
			// removes and clears made through it change this list too.
			return new PersistentList<T>(this.localRoot.getAbsolutePath(), 
												this.theList.subList(fromIndex, toIndex), this.lock);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object[] toArray() {
		// Each element is deserialized in turn; an element that cannot be read becomes null in the
		// array.
		Object[] out = new Object[theList.size()];

		for(int i = 0; i < this.theList.size(); i++) {
			try {
				out[i] = getElementFromFile(this.theList.get(i).getFileName());
			} catch(IOException e) {
				e.printStackTrace();
				out[i] = null;
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
				out[i] = null;
			}
		}

		return out;
	}

	public <T> T[] toArray(T[] a) {
		// Always allocates a new array of a's component type, sized to the list; a is used only
		// for its type and is never filled. The method's T hides the class's T.
		Object[] out = (Object[]) Array.newInstance(a.getClass().getComponentType(), this.theList.size());
		
		for(int i = 0; i < this.theList.size(); i++) {
			try {
				out[i] = getElementFromFile(this.theList.get(i).getFileName());
			} catch(IOException e) {
				e.printStackTrace();
				out[i] = null;
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
				out[i] = null;
			} 
		}

		return (T[])out;
	}

	/**
	 * Holds one entry's stored hash and file name; its equals compares against a user-held
	 * element.
	 */
	private class ListElement {
		private int hash;
		private String fileName;

		public ListElement(int hash, String name) {
			this.hash = hash;
			this.fileName = name;
		}

		public int getHash() {
			return this.hash;
		}

		public String getFileName() {
			return this.fileName;
		}

		// o is an element as users of the list hold it: it matches when it equals the stored copy
		public boolean equals(Object o) {
			// Prints both hash codes to standard output on every comparison, so contains, indexOf
			// and remove print once for each entry they examine.
			System.out.println("o's hashcode is " + o.hashCode() + ". getHash returns " + this.getHash());
			try {
				// A hash mismatch returns false before the file is read; read errors also count as
				// no match.
				if(o.hashCode() == this.getHash() && o.equals(getElementFromFile(this.fileName))) {
					return true;
				}
			} catch(IOException e) {
				e.printStackTrace();
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
