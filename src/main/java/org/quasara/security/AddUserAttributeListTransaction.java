/*
 * Transaction that adds a user attribute to the user attribute list through the user management
 * API, acting for the requesting login. perform passes the instance to performWithAccessCheck with
 * the CheckPermissionAspect instance. The operation runs either with security switched off or
 * after verifyAccess approves it. Results and failures both come back as a basic boolean reply.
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

public class AddUserAttributeListTransaction extends BaseTransaction {
	
	private final String user_attribute;
	
	public AddUserAttributeListTransaction(ApiFactory apiFactory, String user_attribute,
			String loginid,String request_type) {
		super(apiFactory, loginid, request_type);
		this.user_attribute = user_attribute;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		// A new, empty vector is returned on every call.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddUserAttributeListTransaction transaction){
		boolean success = true;
		try {
			success = transaction.getApiFactory().getUserManagement().addToUserAttributeList(transaction.loginid, 
					transaction.user_attribute);
		} catch (Exception e) {
			// Exceptions from addToUserAttributeList are printed and reported as false.
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddUserAttributeListTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddUserAttributeListTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddUserAttributeListTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returned when verifyAccess refuses or any step of the check throws.
		return LStoreRequests.createBasicReply(false);
	}
}
