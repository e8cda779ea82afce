/*
 * Declares the operations a store for users, passwords, attributes and permissions must offer.
 * Each method takes the acting loginid first, reports its outcome as a boolean and may throw. The
 * methods come in add and remove pairs, plus two checks: one for a login password and one for
 * whether an operation on a file is allowed. The two constants name login ids that
 * SecurityNamespaceImplementation.checkPermissions handles before any lookup.
 */
package org.quasara.security;

import org.quasara.util.FileID;

/**
 * 
 * 	Class SecurityNamespace
 * 	
 * 	The base interface that is used in the implementation of SecurityNamespace
 * 	It doesn't necessarily have to be used, but it can help understand what is
 * 	implemented.
 * 
 */

public interface SecurityNamespace{
	
	/**
	 * checkPermissions lets this login id perform only the "format filesystem" operation.
	 */
	public static final String bootstrapUser = "bootstrap";
	/**
	 * checkPermissions grants every operation to this login id without reading any permission
	 * data.
	 */
	public static final String systemRoot = "lstore_root";
	
	/**
	 * The password is stored as part of the user's record, so checkLogin with the same username
	 * and password can later find it.
	 */
	public boolean addUserDirectory(String loginid, String username, String password) throws Exception;
	public boolean removeUserDirectory(String loginid, String username) throws Exception;
	
	public boolean addUserAttribute(String loginid, String username, String userAttribute) throws Exception;
	public boolean removeUserAttribute(String loginid, String username, String userAttribute) throws Exception;
	
	public boolean addProtectedObjectAttribute(String loginid, String protectedObjectAttribute) throws Exception;
	public boolean addToUserAttributeList(String loginid, String userAttribute) throws Exception;
	
	public boolean removeProtectedObjectAttribute(String loginid, String protectedObjectAttribute) throws Exception;
	public boolean removeToUserAttributeList(String loginid, String userAttribute) throws Exception;
	
	public boolean changePasswordRequest(String loginid, String username, String old_password, String new_password) throws Exception;
	
	public boolean checkLogin(String loginid,String password) throws Exception ;
	
	/**
	 * A permission links an operation, a protected object attribute and a user attribute, so
	 * revoking one needs all three values.
	 */
	public boolean removePermission(String loginid, String operation, String protectedObjectAttribute, String userAttribute) throws Exception;
	public boolean addPermission(String loginid, String operation, String protectedObjectAttribute, String userAttribute) throws Exception;
	
	/**
	 * Answers whether loginid may perform the operation on the file.
	 */
	public boolean checkPermissions(String loginid, String operation, FileID fileId) throws Exception;
	
	public boolean addFile(String loginid, FileID fileId,  String protectedObjectAttribute) throws Exception ;
	
	public boolean removeFile(String loginid, FileID fileId, String protectedObjectAttribute) throws Exception ;
	
}
