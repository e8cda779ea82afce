/*
 * Implements the permission contract by forwarding each call, arguments unchanged, to a security
 * namespace built once in the constructor around the given core namespace.
 */
package org.quasara.security;

import org.quasara.core.Namespace;
import org.quasara.util.FileID;

public class AuthorizationImplementation implements Authorization
{

	private SecurityNamespace namespace;
	
	public AuthorizationImplementation(Namespace namespace)
	{
		// Each instance wraps its own SecurityNamespaceImplementation, which the three methods
		// below share; they return its boolean result as is.
		this.namespace = new SecurityNamespaceImplementation(namespace);
	}
	
	
	public boolean addPermission(String loginid, String operation, String protected_object_attribute, String user_attribute) throws Exception
	{
		return namespace.addPermission(loginid, operation, protected_object_attribute, user_attribute);
	}
	
	public boolean removePermission(String loginid, String operation, String protected_object_attribute, String user_attribute)throws Exception
	{
		return namespace.removePermission(loginid, operation, protected_object_attribute, user_attribute);
	}
	
	public boolean checkPermissions(String loginid, String operation, FileID fileId) throws Exception
	{
		return namespace.checkPermissions(loginid, operation, fileId);
	}
	
}
