/*
 * Declares the permission contract: checking whether a login may perform an operation on a file,
 * and adding or removing a permission, each answered with a boolean.
 */
package org.quasara.security;

import org.quasara.util.FileID;

public interface Authorization 
{

	public boolean checkPermissions(String loginid, String operation, FileID fileId) throws Exception; 
	
	
	public boolean addPermission(String loginid, String operation, String protected_object_attribute, String user_attribute) throws Exception;
	
	
	public boolean removePermission(String loginid, String operation, String protected_object_attribute, String user_attribute) throws Exception;
	
}
