/*
 * Immutable record of user, session id and IP address that session validation compares against the
 * stored entry.
 */
package org.quasara.security;

public class UserInformation
{
	private final String sessionId;
	private final String ipAddress;
	private final String user;
	
	public UserInformation(final String user,final String sessionid,final String ipAddress)
	{
		this.sessionId=sessionid;
		this.ipAddress=ipAddress;
		this.user = user;
	}
	public boolean equals(final Object obj)
	{
		if(obj==this){return true;}
		// Requires exactly the same class, then all three fields equal; this side's fields must be
		// non-null.
		if(obj==null || (!obj.getClass().equals(this.getClass())))
		{
			return false ;
		}
		final UserInformation userInfo = (UserInformation)obj;
		if(sessionId.equals(userInfo.sessionId) && ipAddress.equals(userInfo.ipAddress) 
				&& user.equals(userInfo.user))
		{
			return true;
		}
		return false;
		
	}
}
