/*
 * perform hands itself to performChecked with the CheckPermissionAspect instance. performChecked
 * calls performRequest at once when LStoreRequests.USE_SECURITY is off, and when it is on, only
 * after verifyAccess returns true. performRequest lists path for loginid in the namespace of
 * nsType. Denied access, a null listing and any exception all end in a basic reply of false.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Value;

/**
 * Lists a directory. Version 0 replies with a Value holding the Vector of names; version 1 puts
 * the names, one a line, in the "payload" attribute.
 */
public class LsTransaction extends BaseTransaction {
	private final String path;
	/**
	 * Both constructors set this to the file class, so ls is always asked of the file namespace.
	 */
	private final LstoreFileSystem.FsClass nsType;

	public LsTransaction(ApiFactory apiFactory, String path, String loginid, String request_type) {
		this(apiFactory, path, loginid, request_type, 0);
	}

	public LsTransaction(ApiFactory apiFactory, String path, String loginid, String request_type, int version) {
		super(apiFactory, loginid, request_type, version);
		this.path = path;
		this.nsType = LstoreFileSystem.FsClass.file;
	}

	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		return getAccessToFile(new LstoreFile(path));
	}

	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}

	private static final Request performRequest(LsTransaction transaction) {
		try {
			Vector<String> names = transaction.getApiFactory().getNamespace(transaction.nsType).ls(new LstoreFile(transaction.path), transaction.loginid);
			// An empty Vector still counts as success, giving an empty Value or, in version 1, an
			// empty payload string.
			if (names != null) {
				Request res = LStoreRequests.createBasicReply(true);
				if (transaction.version == 0)
					res.setData(new Value(names));
				else
					res.addAttribute("payload", String.join("\n", names));
				return res;
			}
		} catch (Exception e) {
			// The exception is only printed, so the caller sees the same false reply as for a null
			// listing.
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}

	private final static Object performChecked(LsTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){
		try {
			if (!LStoreRequests.USE_SECURITY)
				return LsTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return LsTransaction.performRequest(transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}
}
