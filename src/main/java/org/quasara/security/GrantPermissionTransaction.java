/*
 * Carries a request to grant a user permission on a named file. perform passes through
 * performAdvised, which runs performRequest either when security is off or after the permission
 * aspect's verifyAccess approves the transaction. performRequest forwards the requesting login,
 * user name and file name to user management and turns the boolean result into a basic reply.
 * Exceptions at either stage are printed and produce a false reply.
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

public class GrantPermissionTransaction extends BaseTransaction
{

	
    	/**
    	 * This class keeps its own loginid, which hides the field of the same name in
    	 * BaseTransaction; performRequest reads this copy.
    	 */
    	private final String loginid;
	private final String userName;
	private final String fileName;
	
	public GrantPermissionTransaction(ApiFactory apiFactory, String loginid, String userName, String fileName, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.loginid = loginid;
		this.userName=userName;
		this.fileName = fileName;
	}
	
	
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}
	
	public Request perform()
	{
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this,null);
	}
	
	private static final Request performRequest(GrantPermissionTransaction transaction)
	{
		boolean success = true;
		try {
            // The requester's login, the user being granted access and the file name go to user
            // management as they were given to the constructor.
            success = transaction.getApiFactory().getUserManagement().grantPermissionRequest(transaction.loginid, 
            		transaction.userName, transaction.fileName );
        } catch (Exception e) {
            // A thrown exception is treated as a refused grant.
            success = false;
            e.printStackTrace();
        }
        return LStoreRequests.createBasicReply(success);
		
		
	}


	/**
	 * A false result from verifyAccess skips the grant and falls through to the false reply.
	 */
	private static final Object performAdvised(final GrantPermissionTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((GrantPermissionTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((GrantPermissionTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        return LStoreRequests.createBasicReply(false);
	}

}
