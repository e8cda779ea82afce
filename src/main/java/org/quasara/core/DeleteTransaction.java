/*
 * Handles a delete request: the access check targets the named file, and the file namespace then
 * removes the entry, with the storage passed along. perform routes through performChecked, which
 * skips the check when security is off and otherwise calls the aspect's verifyAccess. A denial, or
 * an exception at any step, ends in a basic false reply.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;

/**
 * Deletes one entry; the namespace frees the file's allocations through the storage.
 */
public class DeleteTransaction extends BaseTransaction {
	private final String path;
	private final String filename;
	private final LstoreFileSystem.FsClass nsType;

	public DeleteTransaction(ApiFactory apiFactory, String path, String filename, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.path = path;
		this.filename = filename;
		// Fixed to the file namespace, so this transaction never deletes within the security tree.
		this.nsType = LstoreFileSystem.FsClass.file;
	}

	/**
	 * Built from the same path and filename that performRequest deletes, so the check and the
	 * action concern one file.
	 */
	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		return getAccessToFile(new LstoreFile(path, filename));
	}

	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}

	/**
	 * An exception from the namespace is printed and becomes a false reply, so the caller sees
	 * only success or failure.
	 */
	private static final Request performRequest(DeleteTransaction transaction){
		try {
			LstoreFile theFile = new LstoreFile(transaction.path, transaction.filename);
			transaction.getApiFactory().getNamespace(transaction.nsType)
					.delete(theFile, transaction.loginid, transaction.getApiFactory().getStorage());
		} catch (Exception e) {
			e.printStackTrace();
			return LStoreRequests.createBasicReply(false);
		}
		return LStoreRequests.createBasicReply(true);
	}

	/**
	 * When access is denied, or verifyAccess throws, control falls through to the false reply
	 * below.
	 */
	private final static Object performChecked(DeleteTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){
		try {
			if (!LStoreRequests.USE_SECURITY)
				return DeleteTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return DeleteTransaction.performRequest(transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}
}
