/*
 * Implements file management by forwarding both calls unchanged to a security namespace that wraps
 * the core namespace given to the constructor.
 */
package org.quasara.security;

import org.quasara.core.Namespace;
import org.quasara.util.FileID;

public class FileManagementImplementation implements FileManagement
{

	private SecurityNamespace namespace;
	
	public FileManagementImplementation(Namespace namespace)
	{
		// The wrapper is created per instance, and addFile and removeFile share it and return its
		// result directly.
		this.namespace = new SecurityNamespaceImplementation(namespace);
	}

	public boolean addFile(String loginid, FileID fileId, String protected_object_attribute) throws Exception
	{
		return namespace.addFile(loginid, fileId, protected_object_attribute);
	}


	public boolean removeFile(String loginid, FileID fileId, String protected_object_attribute) throws Exception
	{
		return namespace.removeFile(loginid, fileId, protected_object_attribute);
	}
	
	
}
