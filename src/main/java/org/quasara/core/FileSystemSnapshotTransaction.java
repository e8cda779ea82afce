/*
 * Builds an XML picture of the tree under a path. snapshot stats each entry, recurses into
 * directories through ls, and, for files, reads the exnode from storage to get the size.
 * performRequest puts the root element's XML into a success reply's data, and performChecked gates
 * the whole request on the access check when security is on. A missing entry or a failed read
 * anywhere in the tree aborts the snapshot with a false reply.
 */
package org.quasara.core;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.quasara.aspects.CheckPermissionAspect;
import org.quasara.loci.ExnodeUtil;
import org.quasara.net.Request;
import org.quasara.util.FileID;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LstoreFile;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.Stat;
import org.quasara.util.Value;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import edu.utk.cs.loci.exnode.Exnode;

/**
 * Replies with the tree under a path as XML: a "directory" element per directory and a "file"
 * element per file, each with its name, files also with their size.
 */
public class FileSystemSnapshotTransaction extends BaseTransaction {
	private final String path;
	private final LstoreFileSystem.FsClass nsType;

	public FileSystemSnapshotTransaction(ApiFactory apiFactory, String path, String loginid, String request_type) {
		super(apiFactory, loginid, request_type);
		this.path = path;
		this.nsType = LstoreFileSystem.FsClass.file;
	}

	public Vector<ObjectAccessAttempt> getObjectAccessRights(){
		return getAccessToFile(new LstoreFile(path));
	}

	public Request perform() {
		return (Request)performChecked(this, CheckPermissionAspect.aspectOf(), this);
	}

	/**
	 * Recursion depth follows the tree depth; name is what the element records, which is the
	 * request path for the root and the bare child name below it.
	 */
	private Element snapshot(Document doc, Namespace ns, LstoreFile file, String name) throws Exception {
		Stat stat = ns.stat(file, loginid);
		// A missing entry raises an exception instead of being skipped, so one bad entry fails the
		// whole snapshot.
		if (stat == null)
			throw new Exception("No such file " + file);
		Element node;
		if (stat.get_mode().isdir()) {
			node = doc.createElement("directory");
			// Children are visited in the order ls returns them, and that fixes their order in the
			// XML.
			for (String child : ns.ls(file, loginid))
				// The lookup namespace lists . and .., which must not be followed.
				if (!child.equals(".") && !child.equals(".."))
					node.appendChild(snapshot(doc, ns, new LstoreFile(file.toString(), child), child));
		} else {
			node = doc.createElement("file");
			// The size is the exnode's, as in LocalNamespace.stat; the lookup namespace's stat has none.
			Exnode ex = ((ExnodeFileDescriptor)getApiFactory().getStorage().read(ns.getFileID(file))).getExnode();
			// The cast expects storage to return an ExnodeFileDescriptor for each file id; any
			// other descriptor type throws ClassCastException and fails the request.
			node.setAttribute("size", Long.toString(ExnodeUtil.getLength(ex.mappings())));
		}
		node.setAttribute("name", name);
		return node;
	}

	private static final Request performRequest(FileSystemSnapshotTransaction transaction){
		try {
			Namespace ns = transaction.getApiFactory().getNamespace(transaction.nsType);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The root element carries the path as given: a request for /a/b yields a directory
			// element named /a/b, whose children carry their short names.
			Element root = transaction.snapshot(doc, ns, new LstoreFile(transaction.path), transaction.path);
			Request res = LStoreRequests.createBasicReply(true);
			// The XML travels as the reply's data, not as an attribute.
			res.setData(new Value(DOM2XML.node2XML(root)));
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}

	private final static Object performChecked(FileSystemSnapshotTransaction transaction, CheckPermissionAspect aspect, BaseTransaction baseTransaction){
		try {
			if (!LStoreRequests.USE_SECURITY)
				return FileSystemSnapshotTransaction.performRequest(transaction);
			else if (aspect.verifyAccess(baseTransaction))
				return FileSystemSnapshotTransaction.performRequest(transaction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return LStoreRequests.createBasicReply(false);
	}
}
