package org.quasara.core;

import org.quasara.util.FileID;

/**
 * Keeps the descriptor (the exnode) of each file that a namespace names.
 */
public interface Storage {
	public void delete(FileID id) throws Exception;
	public FileDescriptor read(FileID id) throws Exception;
	public FileID write(FileID id, FileDescriptor fd, String loginid) throws Exception;
}
