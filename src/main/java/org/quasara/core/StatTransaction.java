/*
 * Answers a stat request for one path in the file namespace. The constructor joins directory and
 * name into the path, and getObjectAccessRights pairs the parent directory's ID with the file's ID
 * for the permission check. perform stats the path for the caller, replaces a regular file's size
 * with one summed from its exnode, and sends the stat back as a serialized vector in a success
 * reply. Any failure gives a failure reply.
 */
package org.quasara.core;

import edu.utk.cs.loci.exnode.Exnode;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.quasara.exception.BadPathException;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem.FsClass;
import org.quasara.util.Stat;
import org.quasara.util.StatParser;
import org.quasara.util.Value;

public class StatTransaction extends BaseTransaction {

	private String path;
	private final FsClass nsType;
	private final Namespace ns;
	/**
	 * Holds the last stat sent; perform overwrites it on each call.
	 */
	private Vector<String> toSend = new Vector<String>(2);

	public void setPath(String newPath) {
		this.path = newPath;
	}

	@Override
	public Vector<ObjectAccessAttempt> getObjectAccessRights() {
		Vector<ObjectAccessAttempt> res = new Vector<ObjectAccessAttempt>();
		// Any lookup failure is printed and the vector comes back empty, so no access attempt is
		// listed.
		try {
			FileID fileId = getApiFactory().getNamespace(FsClass.file).getFileID(new LstoreFile(path));
			FileID dir = getApiFactory().getNamespace(FsClass.file).getFileID(new LstoreFile(path).getParentName());
			res.add(new ObjectAccessAttemptImplementation(dir, fileId, request_type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public StatTransaction(ApiFactory apiFactory, String lstorePath, String filename, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		// If the two parts cannot be joined, path stays null and later lookups on it fail inside
		// their own try blocks.
		String s = null;
		try {
			s = LstoreFile.joinPaths(lstorePath, filename);
		} catch (BadPathException e) {
			e.printStackTrace();
		}
		this.path = s;
		nsType = FsClass.file;
		ns = getApiFactory().getNamespace(nsType);
	}

	/**
	 * Sums logical_length over the data mappings, counting each exnode offset once. For example,
	 * two replicas at offset 0 of length 100 plus one at offset 100 of length 50 give 150. Any
	 * error yields 0.
	 */
	private long getFileSize(LstoreFile file) {
		long out = 0;
		try {
			FileID fid = getApiFactory().getNamespace(nsType).getFileID(file);
			FileDescriptor fd = getApiFactory().getStorage().read(fid);
			Exnode xnd = ((ExnodeFileDescriptor) fd).getExnode();
			// count each exnode offset only once, replicas share the same offset
			Set<Long> offsets = new HashSet<Long>(); 
			for(Mapping map : ExnodeUtil.getAllDataMappings(xnd)) {
				if(offsets.contains(map.getExnodeOffset())) {
					continue;
				} else {
					offsets.add(map.getExnodeOffset());
					out += map.getMetadata("logical_length").getInteger();
				}
			}
			return out;
		} catch (Exception e) {
			out = 0;
			e.printStackTrace();
		}
		return out;
	}
	
	// access checks are woven around this method by CheckPermissionAspect
	@Override
	public Request perform() {
		try {
			LstoreFile theFile = new LstoreFile(this.path);
			Stat stat = ns.stat(theFile, loginid);
			if(stat == null)
				return LStoreRequests.createBasicReply(false);
			// Directories keep the size the namespace reported.
			if(!stat.get_mode().isdir())
				stat.set_size(this.getFileSize(theFile));
			toSend = StatParser.statToVector(stat);
			Request res = LStoreRequests.createBasicReply(true);
			res.setData((new Value(toSend)).toBytes());
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}
}
