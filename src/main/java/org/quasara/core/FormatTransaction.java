/*
 * Formats an empty filesystem in three steps. First it creates every directory from the top of
 * each filesystem class's prefix down to that class's root, on the namespace under the file
 * namespace's filter. Then it creates the security tree's base directories, and last it adds the
 * administrator account through user management. The first exception stops the sequence with a
 * false reply; otherwise the reply status is whatever addUserRequest returned. The access check
 * uses one attempt built from the file tree's root id and the request type.
 */
package org.quasara.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.net.Request;
import org.quasara.security.SecurityNamespace;
import org.quasara.security.SecurityPaths;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Password;

/**
 * Creates an empty filesystem: the roots of the file and security trees with the directories
 * above them, the base directories of the security tree, and the administrator lstore_root
 * with the default password.
 */
public class FormatTransaction extends BaseTransaction {
	/**
	 * Hashed with Password.getMD5hashPassword before it is handed to user management.
	 */
	public static final String DEFAULT_ROOT_PASSWORD = "changeme";

	/**
	 * Created in this order on the security namespace, after the directory chains exist.
	 */
	private static final String[] securityBaseDirs = {SecurityPaths.usersPrefix, SecurityPaths.operationPrefix,
			SecurityPaths.userAttributePrefix, SecurityPaths.protectedObjectAttributePrefix, SecurityPaths.secureFilePrefix};

	public FormatTransaction(ApiFactory apiFactory, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
	}

	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		FileID root;
		try {
			// The empty path names the root of the file tree; if it cannot be resolved, an empty
			// attempt list is returned.
			root = getApiFactory().getNamespace(LstoreFileSystem.FsClass.file).getFileID(new LstoreFile(""));
		} catch (Exception e) {
			e.printStackTrace();
			return new Vector<ObjectAccessAttempt>();
		}
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		res.add(new ObjectAccessAttemptImplementation(root, root, this.request_type));
		return res;
	}

	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}

	private static final Request performRequest(FormatTransaction transaction){
		try {
			ApiFactory api = transaction.getApiFactory();
			// the roots and every directory above them, top down
			Set<LstoreFile> dirs = new LinkedHashSet<LstoreFile>();
			// Each class's chain is walked upward from its root and pushed onto a stack, so
			// popping yields parents before children: a root three levels deep is pushed deepest
			// first and popped shallowest first.
			for (LstoreFileSystem.FsClass type : LstoreFileSystem.FsClass.values()) {
				Stack<LstoreFile> chain = new Stack<LstoreFile>();
				for (LstoreFile dir = LstoreFileSystem.getFileSystem().getPathTranslator(type).addPrefix(null); dir != null; dir = dir.getParentName())
					chain.push(dir);
				// The LinkedHashSet keeps insertion order and drops directories that both chains
				// share, so each one is made once and before its children.
				while (!chain.isEmpty())
					dirs.add(chain.pop());
			}
			// The paths already carry their prefix, so they are made on the wrapped namespace
			// rather than through the filter; the cast fails if the file namespace is not a
			// NamespaceFilter.
			Namespace base = ((NamespaceFilter) api.getNamespace(LstoreFileSystem.FsClass.file)).getNamespace();
			for (LstoreFile dir : dirs)
				base.makeDirectory(dir);

			Namespace security = api.getNamespace(LstoreFileSystem.FsClass.security);
			for (String dir : securityBaseDirs)
				security.makeDirectory(new LstoreFile(dir));
			// Runs last, once the users directory exists, and its boolean becomes the reply
			// status.
			boolean success = api.getUserManagement().addUserRequest(transaction.loginid, SecurityNamespace.systemRoot,
					Password.getMD5hashPassword(DEFAULT_ROOT_PASSWORD));
			return LStoreRequests.createBasicReply(success);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}

	private final static Object performChecked(FormatTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){
		try {
			// With security off the format runs unchecked; a denied check falls through to the
			// false reply below.
			if (!LStoreRequests.USE_SECURITY)
				return FormatTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return FormatTransaction.performRequest(transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}
}
