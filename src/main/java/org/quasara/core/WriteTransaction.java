/*
 * Stores a client-supplied file descriptor at a path. perform has the namespace name the file for
 * the caller to get its ID, then writes the descriptor to storage under that ID, replying with
 * success unless either step throws.
 */
package org.quasara.core;

import java.util.Vector;

import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem.FsClass;

public class WriteTransaction extends BaseTransaction {

	private final LstoreFile file;
	private final FileDescriptor fd;
	private final String loginid;
	private final FsClass pathtype;

	public WriteTransaction(ApiFactory factory, String path, String filename, String loginid, FileDescriptor fd, String request_type) {
		super(factory, loginid, request_type);
		this.file = new LstoreFile(path, filename);
		this.fd = fd;
		this.loginid = loginid;
		this.pathtype = FsClass.file; 
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights() {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		// Access rights look the file up with getFileID rather than naming it, so a lookup error
		// leaves the vector empty.
		try {
			FileID fileId = getApiFactory().getNamespace(FsClass.file).getFileID(file);
			FileID dir = getApiFactory().getNamespace(FsClass.file).getFileID(file.getParentName());
			res.add(new ObjectAccessAttemptImplementation(dir, fileId, request_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// access checks are woven around this method by CheckPermissionAspect
	@Override
	public Request perform() {
		// Any exception from naming or writing flips this to false, and nothing already written is
		// undone.
		boolean success = true;
		try {
			FileID fid = getApiFactory().getNamespace(pathtype).nameFile(file, loginid);
			getApiFactory().getStorage().write(fid, fd, loginid);
		} catch(Exception e) {
			success = false;
			e.printStackTrace();
		}

		return LStoreRequests.createBasicReply(success);
	}
}
