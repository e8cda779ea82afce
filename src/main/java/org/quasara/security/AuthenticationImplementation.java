package org.quasara.security;

import org.quasara.core.Namespace;

public class AuthenticationImplementation extends AuthenticationBase implements Authentication 
{

	private SecurityNamespace namespace;
	
	public AuthenticationImplementation(Namespace namespace)
	{
		this.namespace = new SecurityNamespaceImplementation(namespace);
	}
		
	
	/**
    * checks user login with server
    * @param loginid String user login id
    * @param password String user password to authenticate
    * @return true if user is authenticated
    */
	protected boolean checkLogin(String loginid, String password) throws Exception
	{
		if(loginid.equals("bootstrap"))
		{
			return isBootstrapUser(password);
		}else
		{
		    return namespace.checkLogin(loginid, password);
		}
	}
	
	
	private boolean isBootstrapUser(String password)
	{
		//the bootstrap user logs in with a signed message, never with a password
		return false;
	}
	
	
}
