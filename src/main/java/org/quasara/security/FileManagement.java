/*
 * Declares the contract for attaching a file to, or detaching it from, a protected object
 * attribute on behalf of a login, answered with a boolean.
 */
package org.quasara.security;

import org.quasara.util.FileID;

public interface FileManagement 
{

	
	public boolean addFile(String loginid, FileID fileId, String protected_object_attribute) throws Exception;
	
	
	public boolean removeFile(String loginid, FileID fileId, String protected_object_attribute) throws Exception;
	
}
