package org.quasara.security;

/**

 * A common interface for the UserManagement APIs

 */

public interface UserManagement {

	/**
	 * add a user request
	 */
	
	boolean addUserRequest(String loginid, String userName, String password)throws Exception;
	/**
	 * remove user request
	 */
	boolean removeUserRequest(String loginid, String userName)throws Exception;
	
	/**
	 * change password request
	 */
	boolean changePwdRequest(String loginid, String userName, String oldPassword, String newPassword)throws Exception;
	
	/**
	 * grant permission request
	 */
	boolean grantPermissionRequest(String loginid, String userName, String fileName)throws Exception; 
	
	/**
	 * add user attribute to the user
	 */
	boolean addUserAttribute(String loginid, String userName, String userAttribute)throws Exception;
	
	/**
	 * remove user attribute to the user
	 */
	boolean removeUserAttribute(String loginid, String userName, String userAttribute)throws Exception;
	
	/**
	 * add attribute to the protected object
	 */
	boolean addProtectedObjectAttribute(String loginid, String protectedObjectAttribute)throws Exception;
	
	/**
	 * remove attribute to the protected object
	 */
	boolean removeProtectedObjectAttribute(String loginid, String protectedObjectAttribute)throws Exception;
	
	/**
	 * add attribute to the UA list
	 */
	boolean addToUserAttributeList(String loginid, String userAttribute)throws Exception;
	
	/**
	 * remove attribute to the UA list
	 */
	boolean removeToUserAttributeList(String loginid, String userAttribute)throws Exception;
}
