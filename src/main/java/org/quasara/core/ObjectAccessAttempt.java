/*
 * Describes one access to check: target file, its directory, request type.
 */
package org.quasara.core;

import org.quasara.util.FileID;

public interface ObjectAccessAttempt {
	
	FileID getFileID();
	FileID getDirectory();
	String getRequestType();

}
