/*
 * Transaction that registers a protected object attribute through the user management API for the
 * requesting login. perform routes the instance through performWithAccessCheck. That method
 * bypasses CheckPermissionAspect when LStoreRequests.USE_SECURITY is false and otherwise runs
 * performOperation only if verifyAccess returns true. performOperation turns the API's boolean, or
 * any exception, into a basic reply.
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

public class AddProtectedObjectAttributeTransaction extends BaseTransaction{
	
	private final String poa;
	
	public AddProtectedObjectAttributeTransaction(ApiFactory apiFactory,
			String poa, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.poa = poa;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		// Each call returns a new empty vector listing no access attempts.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddProtectedObjectAttributeTransaction transaction){
		boolean success = true;
		try {
			success = transaction.getApiFactory().getUserManagement().addProtectedObjectAttribute(
					transaction.loginid, transaction.poa);
		} catch (Exception e) {
			// Exceptions from the API are printed and reported as false rather than thrown.
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddProtectedObjectAttributeTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddProtectedObjectAttributeTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddProtectedObjectAttributeTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A denied check or an exception during it leads here, to a false reply.
		return LStoreRequests.createBasicReply(false);
	}
}
