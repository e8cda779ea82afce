/*
 * Plain value holder for one access attempt, set once in the constructor from the file's FileID,
 * its parent directory's FileID and the request type.
 */
package org.quasara.core;

import org.quasara.util.FileID;

public class ObjectAccessAttemptImplementation implements ObjectAccessAttempt{
	
	private FileID fileId;
	private String requestType;
	private FileID directory;
	
	/**
	 * The directory comes before the file, the order the transactions use when they build it.
	 */
	public ObjectAccessAttemptImplementation(FileID directory, FileID fileId, String requestType) {
		
		this.directory = directory;
		this.fileId = fileId;
		this.requestType = requestType;
		
	}
	
	public FileID getFileID() {
		return fileId;
	}
	
	public FileID getDirectory() {
		return directory;
	}
	
	public String getRequestType() {
	
		return requestType;
	}
	
	

}
