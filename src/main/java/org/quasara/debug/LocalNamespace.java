/*
 * Maps LstoreFile paths onto a local directory tree by prefixing the root and swapping path
 * separators. Each regular file holds exnode XML, which stat reads for the size and which the
 * storage reads to release allocations. Files handed to the storage are wrapped in LocalFileId,
 * the only FileID type LocalStorage accepts.
 */
package org.quasara.debug;

import edu.utk.cs.loci.exnode.Exnode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.quasara.core.Namespace;
import org.quasara.core.Storage;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.FileID;
import org.quasara.util.HashGenerator;
import org.quasara.util.Key;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.ModeBase;
import org.quasara.util.Stat;
import org.quasara.util.StatBase;
import org.quasara.util.Value;

public class LocalNamespace implements Namespace {
	/**
	 * Prefixed to the converted path by plain string concatenation, so no separator is inserted
	 * between the two.
	 */
	private final String root;
	
	public LocalNamespace (String theRoot) {
		root = theRoot;
	}
	
	public void delete(LstoreFile fileName, String loginid, Storage storage) throws Exception {
		File f = convertToLocalFile(fileName);
		// Allocations go first because the storage reads the exnode from this file, which must
		// still exist. Only a file has any, and the security namespace passes no storage.
		if (storage != null && f.isFile())
			storage.delete(new LocalFileId (f));
		if (!f.delete()) {
			throw new Exception ("Could not delete " + fileName);
		}
	}

	/**
	 * A directory yields one entry under a fixed four-byte key whose value wraps the File;
	 * anything else yields an empty map.
	 */
	public Map<Key, Value> getDirContents(LstoreFile fileName, String loginid) throws Exception {
		File f = convertToLocalFile(fileName);
		Map<Key, Value> out = new HashMap<Key, Value>();
		if (f.isDirectory()) {
			byte[] bs = new byte[4];
			bs[0] = 1; 
			out.put(new Key(bs), new Value (f));
		}
		return out;
	}

	public FileID getFileID(LstoreFile fileName) throws Exception {
		File f = convertToLocalFile(fileName);
		return new LocalFileId (f);
	}

	/**
	 * Returns bare entry names, not full paths; a plain file lists its own name, and a missing
	 * path returns null rather than an empty vector.
	 */
	public Vector<String> ls(LstoreFile dir, String loginid) throws Exception {
		File f = convertToLocalFile (dir);
		Vector<String> out = new Vector<String> ();
		if (f.isDirectory()) {
			for (String s : f.list()) {
				out.add(s);
			}
		} else {
			if (f.exists()) {
				out.add(f.getName());
			} else {
				out = null;
			}
		}
		return out;
	}
	
	// traced by the TraceFilesystemEntries aspect
	public void makeDirectory(LstoreFile dir) throws Exception {
		// An existing directory is accepted silently; mkdir creates only the last path component,
		// so the parent must already exist.
		File f = convertToLocalFile (dir);
		if (f.exists()) {
			if (!f.isDirectory()) {
				throw new Exception (f + " already exists and is not a directory");
			}
		} else {
			Log.debug("Creating directory " + f);
			if (!f.mkdir()) {
				throw new Exception ("Cannot create directory " + f);
			}
		}

	}

	/**
	 * An existing file is kept as it is; only a missing one is created empty.
	 */
	public FileID nameFile(LstoreFile file, String loginid) throws Exception {
		File f = convertToLocalFile(file);
		if (!f.exists()) {
			if (!f.createNewFile()) {
				throw new Exception ("Cannot create file " + file);
			}
		}
		return new LocalFileId (f);
	}

	/**
	 * Iterative depth-first delete: a directory stays on the stack until a pass over its listing
	 * finds no subdirectory, and files are removed as they are met. E.g. for a containing file x
	 * and subdirectory b, the first pass deletes x and pushes b; b is emptied and removed, then a
	 * is listed again, found empty and removed.
	 */
	public void recursiveDelete(LstoreFile file, String loginid, Storage storage) throws Exception {
		File dir = convertToLocalFile(file);
		
		Stack<File> dirStack = new Stack<File>();
		dirStack.push(dir);
		File currDir;
		while (!dirStack.isEmpty()) {
			currDir = dirStack.peek();
			boolean containsSubFolder = false;
			String[] fileArray = currDir.list();
			for (int i = 0; i < fileArray.length; i++) {
				String fileName = currDir.getAbsolutePath() + File.separator + fileArray[i];
				File f = new File (fileName);
				if (f.isDirectory()) {
					dirStack.push(f);
					containsSubFolder = true;
				} else {
					Log.trace("Deleting " + f);
					// Allocations are released before the file is deleted, because the storage
					// reads the exnode from that file.
					storage.delete(new LocalFileId (f));
					f.delete();
				}
			}	
			// A directory that still had subdirectories is left on the stack and listed again once
			// they have been removed.
			if (!containsSubFolder) { // delete the current Directory
				dirStack.pop();
				if (!currDir.delete()) {
					throw new Exception ("Could not delete " + currDir);
				}
			}
		}///end directory-stack loop
	}

	/**
	 * Returns null for a missing path; directories report size 0, and a file reports the data
	 * length summed from its exnode mappings.
	 */
	public Stat stat(LstoreFile filename, String loginid) throws Exception {
		File f = convertToLocalFile(filename);
		Stat result = new StatBase ();
		Stat.Mode mode = new ModeBase();
		if (!f.exists()) {
			return null;
		}
		if (f.isDirectory()) {
			mode.set_isdir(true);
			result.set_size(0L);
		} else if (f.isFile()) {
			mode.set_isdir(false);
			Exnode ex = XmlToExnode.toExnode(ExnodeUtil.getExnodeFromLocalFile(f.getParent(), f.getName()));
			result.set_size(ExnodeUtil.getLength(ex.mappings()));
		}
		result.set_mode(mode);
		return result;
	}
	
	/**
	 * Rewrites each LstoreFile separator as the platform separator so the path can be used as a
	 * local File.
	 */
	private String replaceSeparators (String input) {
		StringBuffer out = new StringBuffer ("");
		char c;
		for (char t : input.toCharArray()) {
			c = t;
			if (c == LstoreFile.PATH_SEPARATOR_AS_CHAR) {
				c = File.separatorChar;
			}
			out.append(c);
		}
		return out.toString();
	}
	
	private File convertToLocalFile (LstoreFile lf) {
		String fAsString = lf.toString();
		File out = new File (root + replaceSeparators (fAsString));
		return out;
	}
	
	/**
	 * Wraps the local File so LocalStorage can recover it from a FileID.
	 */
	class LocalFileId extends FileID {
		private static final long serialVersionUID = 6926972569003151740L;
		private File file;
		LocalFileId (File theFile) {
			file = theFile;
		}
		public File getFile () {
			return file;
		}
		@Override
		public int compareTo(Object o) {
			// Ordering follows File.compareTo on the wrapped paths; the argument must be a
			// LocalFileId or the cast throws.
			return this.file.compareTo(((LocalFileId)o).file);
		}	
		// names the file's entry under the security namespace's protected objects
		public String toString() {
			return new HashGenerator(file.getPath()).getValue().toString();
		}
		
	}

	/**
	 * Removes only the local entry; unlike delete it never asks a storage to release allocations.
	 */
	@Override
	public void deleteName(LstoreFile fileName, String loginid) throws Exception {
		File f = convertToLocalFile(fileName);
		if (!f.delete()) {
			throw new Exception ("Could not delete " + fileName);
		}
	}
}
