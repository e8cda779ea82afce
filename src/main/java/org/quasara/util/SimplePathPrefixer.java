/*
 * Maps paths between a user view and a system view by adding or stripping one fixed prefix string.
 */
package org.quasara.util;

import org.quasara.exception.BadPathException;

public class SimplePathPrefixer implements PathPrefixer{
	private final String prefix;
	
	public SimplePathPrefixer(String prefix) {
		this.prefix = prefix;
	}
	
	public LstoreFile addPrefix(LstoreFile userspacePath) throws BadPathException {
		String toAppend;
		// A null path is treated as empty, so the result is just the prefix.
		if (userspacePath == null)
			toAppend = "";
		else
			toAppend = userspacePath.toString();
			
		return new LstoreFile(LstoreFile.joinPaths(prefix, toAppend));
	}

	public LstoreFile removePrefix(LstoreFile systemPath) throws BadPathException {
		// This is a plain string test: with prefix /mnt/user, /mnt/user/subdir/a.txt becomes
		// /subdir/a.txt, and a path without the prefix throws BadPathException.
		if (systemPath.toString().startsWith(prefix)) {
			return new LstoreFile(systemPath.toString().substring(prefix.length()));
		} else {		
			throw new BadPathException();
		}
	}		
}
