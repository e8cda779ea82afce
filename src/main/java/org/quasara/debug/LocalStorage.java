/*
 * Keeps each file's exnode as XML in the local file named by a LocalFileId. Delete releases every
 * allocation listed in the exnode and leaves the file itself for the namespace to remove. Read
 * parses the XML into a descriptor, and write serializes a descriptor's exnode back into the file.
 */
package org.quasara.debug;

import edu.utk.cs.loci.exnode.Exnode;

import java.io.File;

import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.core.FileDescriptor;
import org.quasara.core.Storage;
import org.quasara.loci.AllocationUtil;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.FileID;

public class LocalStorage implements Storage {
	private File getFile (FileID fid) throws Exception {
		// Only ids produced by LocalNamespace work here; any other FileID fails the cast.
		LocalNamespace.LocalFileId lfid = (LocalNamespace.LocalFileId)fid;
		return lfid.getFile();
	}
	
	public void delete(FileID id) throws Exception {
		File file = getFile(id);
		Exnode ex = XmlToExnode.toExnode(ExnodeUtil.getExnodeFromLocalFile(file.getParent(), file.getName()));
		for (Mapping map : ex.mappings()) {
			// Each mapping's allocation is released in turn, and an exception from any one stops
			// the rest.
			AllocationUtil.deleteAllocation(map.getAllocation());
		}
	}

	public FileDescriptor read(FileID id) throws Exception {
		File file = getFile(id); 
		Exnode ex = XmlToExnode.toExnode(ExnodeUtil.getExnodeFromLocalFile(file.getParent(), file.getName()));
		return new ExnodeFileDescriptor (ex);
	}

	/**
	 * The descriptor must be an ExnodeFileDescriptor; the file's contents are written from its
	 * exnode, and null is returned instead of an id.
	 */
	public FileID write(FileID fileid, FileDescriptor fd, String loginid) throws Exception {
		File file = getFile (fileid);
		Exnode ex =((ExnodeFileDescriptor) fd).getExnode();
		ExnodeUtil.putExnodeOnLocalFile(XmlToExnode.fromExnode(ex), file.getParent(), file.getName());
		return null;
	}
}
