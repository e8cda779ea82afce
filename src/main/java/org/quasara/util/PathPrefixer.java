package org.quasara.util;

import org.quasara.exception.BadPathException;

/**
Interface for classes that give a consistent view of an LstoreFS when given a root directory in local Linux filesystem.  
<p>     
An LstoreFS is an LStore filesystem with the LStoreFSDaemon's root at '/'.  For 
example, say that I mounted an LstoreFS at /mnt/user, and set it up so that all 
commands were sent through LstoreFSDaemon.sh.  Then /mnt/user/hello.txt is hello.txt 
in the LstoreFS.  Now say that I mounted at /mnt/user/subdir, so that the linux-based path 
to a file is /mnt/user/subdir/hello.txt.  In this case, EA needs to send the file path 
as /subdir/hello.txt.
*/
 

public interface PathPrefixer {
	/**
	Transforms a userspace path into a full system pathname.
	@param userspacePath The linux-pathname
	@return The path + the prefix 
	*/
	public LstoreFile addPrefix(LstoreFile userspacePath) throws BadPathException; 
	/**
	Converse of addPrefix.  Removes the prefix from the path.
	@param systemPath the path to strip the prefix from.
	@return the tail of the path that doesn't contain the prefix
	*/
	public LstoreFile removePrefix(LstoreFile systemPath) throws BadPathException;		

}
