/*
 * Transaction that asks the authorization API to add a permission built from an operation name, a
 * protected object attribute and a user attribute for the requesting login. perform takes the
 * aspect instance from CheckPermissionAspect.aspectOf and runs performWithAccessCheck. That method
 * calls performOperation straight away when security is off, or only after verifyAccess approves.
 * Every outcome, including exceptions, ends as a basic boolean reply.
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

public class AddPermissionTransaction extends BaseTransaction {
	
	private final String operation;
	private final String poa;
	private final String user_attribute;
	
	public AddPermissionTransaction(ApiFactory apiFactory, String operation,
			String poa, String user_attribute, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.operation = operation;
		this.poa = poa;
		this.user_attribute = user_attribute;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights()
	{
		// A new empty vector is built per call; no object access attempts are declared.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddPermissionTransaction transaction){
		boolean success = true;
		try {
			// Arguments go in the order login, operation, protected object attribute, user
			// attribute.
			success = transaction.getApiFactory().getAuthorization().addPermission(transaction.loginid, 
					transaction.operation, transaction.poa, transaction.user_attribute);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddPermissionTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddPermissionTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddPermissionTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A failed check or any exception thrown while checking gives a false reply.
		return LStoreRequests.createBasicReply(false);
	}
}
