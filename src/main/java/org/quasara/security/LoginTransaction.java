/*
 * Handles login. performAdvised runs performRequest when security is off or when the permission
 * aspect grants access. performRequest gets a session id from getSessionId: the bootstrap login is
 * checked against a signed message, and any other login goes to the authentication service. A
 * non-null id is returned in the enc_session_id attribute of a success reply, while a null id or
 * an exception gives a failure reply carrying invalid_session_id.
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

public class LoginTransaction extends BaseTransaction
{
	
	private final String loginid;
	private final String password;
	private final String encSessionId;
	private final String ipAddress;
    /**
     * Read only for the bootstrap login, and may be null.
     */
    private final SignedMessage signedMessage;
		
	public LoginTransaction(ApiFactory apiFactory, String loginid, String password, String ipAddress, String encSessionId, SignedMessage sm, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.loginid = loginid;
		this.password = password;
		this.ipAddress = ipAddress;
		this.encSessionId = encSessionId;
        this.signedMessage = sm;
	}
	
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}
	
	public Request perform()
	{
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	
	
	/**
	 * A null return means a failed login, which performRequest turns into a failure reply;
	 * exceptions from verification or login propagate to performRequest.
	 */
	private String getSessionId()throws Exception
	{
		//the bootstrap user is checked against the signed message instead of a password
	   if(loginid.equals("bootstrap"))
	   {
	       /**
	        * a missing or unverified signed message yields a null session id,
	        * which indicates a failed login
	        */
	       if(signedMessage != null && MessageVerifier.verifyMessage(signedMessage))
	           return "root_session_id";
	       else
	           return null;
	   }else
       {
		    // If the service is built on AuthenticationBase, login returns a new encrypted session
		    // id when a password is given. Without a password, it returns the supplied
		    // encSessionId if that id validates for this login and address, and null otherwise.
		    return getApiFactory().getAuthentication().login(loginid, password, ipAddress, encSessionId);
       }
	}
	
	private static final Request performRequest(LoginTransaction transaction )
	{
		try
		{
		    String sessionId = transaction.getSessionId();
		    if(sessionId != null)
		    {
		    	    Request req = LStoreRequests.createBasicReply(true);
		        req.addAttribute("enc_session_id", sessionId);
		        return req;
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Failure replies still carry enc_session_id, set to a fixed marker, so any login that
		// reached performRequest yields the attribute.
		Request req = LStoreRequests.createBasicReply(false);
        req.addAttribute("enc_session_id", "invalid_session_id");
		return req;
	}

	

	private static final Object performAdvised(final LoginTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((LoginTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((LoginTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        // This reply comes from a refused access check or a thrown exception, and it has no
        // enc_session_id attribute.
        return LStoreRequests.createBasicReply(false);
	}

}
