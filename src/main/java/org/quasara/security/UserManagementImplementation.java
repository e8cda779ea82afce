/*
 * Implements UserManagement by passing each request, with the caller's login id, to a
 * SecurityNamespaceImplementation built around the given core Namespace, and returning its result.
 * grantPermissionRequest is the one method that does not use the namespace.
 */
package org.quasara.security;

import org.quasara.core.Namespace;

/**
 * An implementation of UserManagement interface
 * 
 */

public class UserManagementImplementation implements UserManagement {

	/**
	 * Built once in the constructor; every delegating method goes through this wrapper.
	 */
	private SecurityNamespace namespace;

	public UserManagementImplementation(Namespace namespace) {
		this.namespace = new SecurityNamespaceImplementation(namespace);
	}
	public boolean addUserRequest(String loginid, String userName,
			String password)throws Exception {
		return namespace.addUserDirectory(loginid, userName, password);
	}

	/**
	 * Returns true whenever removeUserDirectory returns without throwing; any failure reaches the
	 * caller only as an exception.
	 */
	public boolean removeUserRequest(String loginid, String userName) throws Exception {
		namespace.removeUserDirectory(loginid, userName);
		return true;
	}

	public boolean changePwdRequest(String loginid, String userName,
			String oldPassword, String newPassword) throws Exception{
		return namespace.changePasswordRequest(loginid, userName, oldPassword, newPassword);
	}
	
	public boolean grantPermissionRequest(String loginid, String userName,
			String fileName)throws Exception {
		// no permissions are granted here; the request always succeeds
		return true;
	}
	
	public boolean addUserAttribute(String loginid, String userName,
			String userAttribute)throws Exception {
		return namespace.addUserAttribute(loginid, userName, userAttribute);
	}
	
	public boolean removeUserAttribute(String loginid, String userName,
			String userAttribute)throws Exception {
		return namespace.removeUserAttribute(loginid, userName, userAttribute);
	}
	
	public boolean addProtectedObjectAttribute(String loginid,
			String protectedObjectAttribute) throws Exception{
		return namespace.addProtectedObjectAttribute(loginid, protectedObjectAttribute);
	}

	/**
	 * Adding to and removing from the user attribute list mirror each other: each passes the same
	 * two arguments to its paired namespace method and returns that method's result.
	 */
	public boolean addToUserAttributeList(String loginid,
			String userAttribute) throws Exception{
		return namespace.addToUserAttributeList(loginid, userAttribute);
	}

	public boolean removeProtectedObjectAttribute(String loginid,
			String protectedObjectAttribute)throws Exception {
		return namespace.removeProtectedObjectAttribute(loginid, protectedObjectAttribute);
	}
	
	public boolean removeToUserAttributeList(String loginid,
			String userAttribute)throws Exception {
		return namespace.removeToUserAttributeList(loginid, userAttribute);
	}

}
