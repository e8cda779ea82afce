/*
 * Transaction that requests creation of a user with a name and password through the user
 * management API, on behalf of the requesting login. perform sends the instance through
 * performWithAccessCheck. That method calls performOperation when security is off or when
 * CheckPermissionAspect.verifyAccess approves. Every path ends in a basic boolean reply.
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

public class AddUserTransaction extends BaseTransaction {
	
	private final String adduserName;
	private final String password;
	
	/**
	 * Argument order: the requesting loginid comes before the new user's name and password, and
	 * request_type comes last.
	 */
	public AddUserTransaction(ApiFactory apiFactory, String loginid,
			String adduserName, String password, String request_type) {
		super(apiFactory, loginid, request_type);
		this.adduserName = adduserName;
		this.password = password;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		// Each call builds a new empty vector.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddUserTransaction transaction){
		boolean success = true;
		try {
			success = transaction.getApiFactory().getUserManagement().addUserRequest(transaction.loginid, 
					transaction.adduserName, transaction.password);
		} catch (Exception e) {
			// Exceptions from addUserRequest are printed and reported as false.
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddUserTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddUserTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddUserTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A denied check or any exception during it yields a false reply.
		return LStoreRequests.createBasicReply(false);
	}
}
