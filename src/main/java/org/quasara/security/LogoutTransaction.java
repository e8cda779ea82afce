/*
 * Handles logout along the same path: performAdvised gates performRequest on the security flag and
 * the permission aspect. performRequest asks the authentication service to log out and returns a
 * success reply whose enc_session_id attribute holds whatever logout returned.
 */
package org.quasara.security;

import java.util.Vector;

import org.aspectj.runtime.internal.AroundClosure;
import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.core.ApiFactory;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;

public class LogoutTransaction extends BaseTransaction
{
    
    	private final String loginid;
	private final String encSessionId;
	private final String ipAddress;

 	public LogoutTransaction(ApiFactory apiFactory, String loginid, String ipAddress, String encSessionId, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.loginid = loginid;
		this.ipAddress = ipAddress;
		this.encSessionId = encSessionId;
	}
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}
	
    	public Request perform()
	{
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this,null);
	}
	
    	/**
    	 * The success flag only shapes the reply built after the catch block; a normal run returns
    	 * from inside the try.
    	 */
    	private static final Request performRequest(LogoutTransaction transaction)
	{
        boolean success = true;
        try
	{
			    Request req = LStoreRequests.createBasicReply(true);
			    // With AuthenticationBase.logout, any non-null id is removed from the session map,
			    // but the id comes back only if it validated beforehand, and null otherwise. The
			    // reply is marked true either way, so callers must read the attribute to learn
			    // whether a live session ended.
			    String sessionId = transaction.getApiFactory().getAuthentication().logout(transaction.loginid, transaction.ipAddress, transaction.encSessionId);
			    req.addAttribute("enc_session_id", sessionId);
			    return req;
        }
	catch(Exception e) 
	{
            // Reached only when something inside the try throws; the reply then reports false and
            // carries no session attribute.
            success = false;
            e.printStackTrace();
        }
        return LStoreRequests.createBasicReply(success);
		
		
	}


	/**
	 * A false result from verifyAccess skips the logout and returns a false reply.
	 */
	private static final Object performAdvised(final LogoutTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((LogoutTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((LogoutTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        return LStoreRequests.createBasicReply(false);
	}
}
