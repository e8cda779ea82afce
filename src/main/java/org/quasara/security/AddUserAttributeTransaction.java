/*
 * Transaction that assigns a user attribute to a named user through the user management API,
 * acting for the requesting login. perform calls performWithAccessCheck. That method runs
 * performOperation immediately when LStoreRequests.USE_SECURITY is false, or only after
 * CheckPermissionAspect.verifyAccess returns true. Outcomes and exceptions are mapped to a basic
 * boolean reply.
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

public class AddUserAttributeTransaction extends BaseTransaction {
	
	private final String user_name;
	private final String user_attribute;
	
	/**
	 * The parameter order puts user_attribute before user_name, the reverse of the order passed to
	 * addUserAttribute.
	 */
	public AddUserAttributeTransaction(ApiFactory apiFactory, String user_attribute,
			String user_name, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.user_name = user_name;
		this.user_attribute = user_attribute;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		// Returns a new empty vector on each call.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddUserAttributeTransaction transaction){
		boolean success = true;
		try {
			success = transaction.getApiFactory().getUserManagement().addUserAttribute(transaction.loginid, 
					transaction.user_name, transaction.user_attribute);
		} catch (Exception e) {
			// An exception from the API is printed and gives a false reply.
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddUserAttributeTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddUserAttributeTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddUserAttributeTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached on a refused or failing check.
		return LStoreRequests.createBasicReply(false);
	}
}
