/*
 * Carries a request to withdraw a permission, named by operation, protected object attribute and
 * user attribute. performAdvised runs performRequest when security is off or after the permission
 * aspect's verifyAccess approves. performRequest passes the inherited loginid and the three values
 * to the authorization service and wraps its boolean in a basic reply. A refusal or an exception,
 * which is printed, produces a false reply.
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

public class RemovePermissionTransaction extends BaseTransaction
{

	private final String operation;
	private final String poa;
	private final String user_attribute;

	/**
	 * The permission values come before loginid in this constructor, unlike ChangePwdTransaction
	 * and GrantPermissionTransaction, so callers must keep the argument order.
	 */
	public RemovePermissionTransaction(ApiFactory apiFactory, String operation, String poa, String user_attribute, String loginid, String request_type)
	{
		super(apiFactory, loginid, request_type);
		this.operation = operation;
		this.poa = poa;
		this.user_attribute = user_attribute;
	}

	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		return new Vector<ObjectAccessAttempt>();
	}

	public Request perform()
	{
		return (Request) performAdvised(this, CheckPermissionAspect.aspectOf(), this,null);
	}

	private static final Request performRequest(RemovePermissionTransaction transaction)
	{
		boolean success = true;
		try {
	            // With AuthorizationImplementation, this forwards unchanged to the security
	            // namespace's removePermission.
	            success = transaction.getApiFactory().getAuthorization().removePermission(transaction.loginid, transaction.operation, transaction.poa, transaction.user_attribute);
	        } catch (Exception e) {
	            // An exception counts as a failed removal.
	            success = false;
	            e.printStackTrace();
	        }
	        return LStoreRequests.createBasicReply(success);
	}
		
	/**
	 * When verifyAccess returns false, no permission is removed and the false reply below is
	 * returned.
	 */
	private static final Object performAdvised(final RemovePermissionTransaction _this, CheckPermissionAspect aspect, BaseTransaction _base, AroundClosure closure)
	{
	    try
	    {
	    		// without security the access check is skipped
	    		if(!LStoreRequests.USE_SECURITY)
        	    return performRequest((RemovePermissionTransaction) _base);
        	else if(aspect.verifyAccess(_base))
        	    return performRequest((RemovePermissionTransaction) _base);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
        return LStoreRequests.createBasicReply(false);
	}
}
