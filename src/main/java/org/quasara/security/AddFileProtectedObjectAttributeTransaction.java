/*
 * Transaction that adds a file, identified by a FileID, together with a protected object attribute
 * string, on behalf of the requesting login. perform sends the instance through
 * performWithAccessCheck, which skips the permission check when LStoreRequests.USE_SECURITY is
 * false and otherwise asks CheckPermissionAspect to verify it; only then is performOperation
 * called. performOperation calls addFile on the file management API and wraps the boolean result
 * in a basic reply.
 */
package org.quasara.security;

import java.util.Vector;

import org.aspectj.runtime.internal.AroundClosure;
import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.core.ApiFactory;
import org.quasara.core.BaseTransaction;
import org.quasara.core.ObjectAccessAttempt;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;

public class AddFileProtectedObjectAttributeTransaction extends BaseTransaction {
	
	private final FileID fileId;
	private final String poa;
	
	public AddFileProtectedObjectAttributeTransaction(ApiFactory apiFactory,
			FileID fileId, String poa, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.fileId = fileId;
		this.poa = poa;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		// Returns a fresh empty vector on each call, listing no object access attempts.
		return new Vector<ObjectAccessAttempt>();
	}

	@Override
	public Request perform() {
		return (Request)performWithAccessCheck(this, CheckPermissionAspect.aspectOf(), this, null);
	}
	
	private static final Request performOperation(
			AddFileProtectedObjectAttributeTransaction transaction){
		boolean success = true;
		try {
			success = transaction.getApiFactory().getFileManagement().addFile(transaction.loginid, transaction.fileId, transaction.poa);
		} catch (Exception e) {
			// An exception from addFile is printed and becomes a failed reply instead of escaping
			// perform.
			success = false;
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(success);
	}
	
	private static final Object performWithAccessCheck(AddFileProtectedObjectAttributeTransaction transaction,
			CheckPermissionAspect aspect, BaseTransaction target, AroundClosure closure){
		try{
			if (LStoreRequests.USE_SECURITY == false)
				return performOperation((AddFileProtectedObjectAttributeTransaction)target);
			if (aspect.verifyAccess(target))
				return performOperation((AddFileProtectedObjectAttributeTransaction)target);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached when verifyAccess returns false or throws, so a denied or failed check gives the
		// same false reply as a failed operation.
		return LStoreRequests.createBasicReply(false);
	}
}
