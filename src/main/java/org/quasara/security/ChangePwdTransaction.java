/*
 * Carries a password-change request through the transaction path. perform hands the transaction to
 * performAdvised, which runs performRequest directly when security is off, or only after the
 * permission aspect's verifyAccess succeeds. performRequest asks user management to change the
 * password and wraps the boolean outcome in a basic reply. A refused access check, or an exception
 * from the check or the change, yields a false reply instead.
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

public class ChangePwdTransaction extends BaseTransaction
{
	
	private final String userName;
	private final String old_pwd;
	private final String new_pwd;
	
	
	public ChangePwdTransaction(ApiFactory apiFactory, String loginid, String userName, String old_pwd, String new_pwd, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.userName=userName;
		this.old_pwd = old_pwd;
		this.new_pwd = new_pwd;
	}
	
	
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}
	
	public Request perform()
	{
		// The same transaction goes in as both _this and _base, and performAdvised casts _base
		// back to this type before running it.
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this,null);
	}
	
	private static final Request performRequest(ChangePwdTransaction transaction)
	{
		boolean success = true;
		// loginid is not declared here; it comes from BaseTransaction and is sent with the target
		// user name and both passwords.
		try {
            success = transaction.getApiFactory().getUserManagement().changePwdRequest(transaction.loginid, 
            		transaction.userName, transaction.old_pwd, transaction.new_pwd );
        } catch (Exception e) {
            // An exception counts as a failed change, so the client gets a false reply rather than
            // an error.
            success = false;
            e.printStackTrace();
        }
        return LStoreRequests.createBasicReply(success);
		
		
	}


	/**
	 * When verifyAccess returns false, control falls through to the false reply below, the same
	 * reply an exception produces.
	 */
	private static final Object performAdvised(final ChangePwdTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((ChangePwdTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((ChangePwdTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        return LStoreRequests.createBasicReply(false);
	}


}
