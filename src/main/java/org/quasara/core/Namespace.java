/*
 * Names filesystem entries by LstoreFile: nameFile and getFileID yield the FileID under which
 * Storage keeps a file's descriptor, while ls, stat and getDirContents read a folder or entry for
 * a login. Every method may throw Exception, and LsTransaction treats a null ls result as a failed
 * listing.
 */
package org.quasara.core;

import java.util.Map;
import java.util.Vector;

import org.quasara.util.FileID;
import org.quasara.util.Key;
import org.quasara.util.LstoreFile;
import org.quasara.util.Stat;
import org.quasara.util.Value;

/**
 * The names of a filesystem: its folders and the files that storage holds.
 */
public interface Namespace {
	public void delete(LstoreFile filename, String loginid, Storage storage) throws Exception;
	public FileID getFileID(LstoreFile filename) throws Exception;
	public Vector<String> ls(LstoreFile dir, String loginid) throws Exception;
	public void makeDirectory(LstoreFile dir) throws Exception;
	public FileID nameFile(LstoreFile file, String loginid) throws Exception;
	public Stat stat(LstoreFile filename, String loginid) throws Exception;
	public Map<Key, Value> getDirContents(LstoreFile filename, String loginid) throws Exception;
	public void recursiveDelete(LstoreFile file, String loginid, Storage storage) throws Exception;
	public void deleteName(LstoreFile fileName, String loginid) throws Exception;
}
