/*
 * Wraps one path on a remote store, together with the login name, host and port it belongs to, and
 * answers file questions by asking an LstoreApi connection. The exists, directory and length
 * checks send a stat for the parent name and base name. Listing sends ls for the full name, and
 * mkDir uses the same parent and base split. The root path is a null parent with an empty base
 * name, and it is recognised locally without any call to the server. Query methods turn an
 * IOException into false, null or 0, while list, makeDir and getPath pass it on.
 */
package org.quasara.client;

import java.io.IOException;
import java.util.Vector;

import org.quasara.util.LstoreFile;
import org.quasara.util.Stat;

public class RemoteFileSpecifier implements FileSpecifier{
	private String loginName;
	private String host;
	private int port;
	private LstoreFile theFile;
	private LstoreApi conn ;
	
	/**
	 * Each instance creates its own LstoreApiImplementation, so specifiers built by addPath or
	 * getParentFileSpecifier do not share a connection object.
	 */
	public RemoteFileSpecifier(LstoreFile file, String loginName, String host, int port){
		this.theFile = file;
		this.loginName = loginName;
		this.host = host;
		this.port = port;
		this.conn = new LstoreApiImplementation(host,port);
	}
	

	/**
	 * The current path becomes the parent of newPath, and the login, host and port are carried
	 * over unchanged.
	 */
	public FileSpecifier addPath(String newPath) {
		String newParent = theFile.toString();
		LstoreFile newFile = new LstoreFile(newParent,newPath);
		return new RemoteFileSpecifier(newFile, this.loginName, this.host, this.port);
	}

	public boolean exists() {
		try{
			// The root has a null parent, so the stat call below could not take the parent's
			// string for it.
			if(this.isRootDirectory())
				return true;
			// A non-null stat result means the entry exists, and an IOException is read as
			// absence.
			if(this.conn.stat(theFile.getParentName().toString(),theFile.getBaseName().toString(), loginName) != null)
				return true;
			else
				return false;
		}catch (IOException e){
			return false;
		}
			
	}
	
	private boolean isRootDirectory() throws IOException{
		LstoreFile parent = this.theFile.getParentName();
		LstoreFile file = this.theFile.getBaseName();
		if(parent == null && file != null && file.toString().equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * The loginid argument is ignored, because the login name is fixed when the object is built.
	 */
	public boolean exists(String loginid) {
		return this.exists();
	}

	public String getFilename() {
		try{
			return theFile.getBaseName().toString();
		}catch(IOException e){
			return null;
		}
	}

	/**
	 * If the parent prints as /home and the base as x, this returns /home/x, and with no parent a
	 * base of data gives /data.
	 */
	public String getFullFilename() {
		try {
			if( theFile.getParentName() == null)
				return this.getSeparator()+theFile.getBaseName().toString();
			else
				return theFile.getParentName().toString() + this.getSeparator() + theFile.getBaseName().toString();
		} catch (IOException e) {
			return null;
		}
	}

	public FileSpecifier getParentFileSpecifier() throws IOException {
		LstoreFile parent = theFile.getParentName();
		return new RemoteFileSpecifier(parent, this.loginName, this.host, this.port);
	}

	public String getPath() throws IOException {
		return theFile.getParentName().toString();
	}

	public String getSeparator() {
		return "/";
	}

	public boolean isDirectory() {
		try{
			if(this.isRootDirectory())
				return true;
			Stat st = this.conn.stat(theFile.getParentName().toString(),theFile.getBaseName().toString(), loginName);
			if(st != null){
				// Only an entry that stat finds and whose mode reports a directory counts as one.
				return st.get_mode().isdir();
			}
			else
				return false;
		}catch (IOException e){
			return false;
		}
	}

	public boolean isDirectory(String loginid) {
		return this.isDirectory();
	}


	public boolean isRemote() {
		return true;
	}


	/**
	 * At the root, the full filename comes out as / because the base name is empty.
	 */
	public Vector<String> list() throws IOException {
		return this.conn.ls(this.getFullFilename(), loginName);
	}


	public Vector<String> list(String loginid) throws IOException {
		return this.list();
	}


	public boolean makeDir() throws IOException {
		return this.conn.mkDir(theFile.getParentName().toString(),theFile.getBaseName().toString(), loginName);
	}


	public boolean makeDir(String loginid) throws IOException {
		return this.makeDir();
	}

	public char getSeparatorAsChar() {
		return LstoreFile.PATH_SEPARATOR_AS_CHAR;
	}
	
	/**
	 * Login u, host h, port 100 and path /a give u@h:100/a, and an empty path prints as /.
	 */
	public String toString(){
		String path = this.theFile.toString();
		if(path.equals(""))
			path = "/";
		return this.loginName+"@"+this.host+":"+this.port+path;
	}
	
	/**
	 * The result is 0 both for an empty file and for one that is missing or whose stat fails.
	 */
	public long getLength(){
		try {
			Stat st = this.conn.stat(theFile.getParentName().toString(),theFile.getBaseName().toString(), loginName);
			if(st != null){
				return st.get_size();
			}
			else{
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}


	

}
