/*
 * Abstract base for FileSpecifier implementations that leaves every path, existence, listing and
 * directory operation to subclasses and adds only an escaped string form.
 */
package org.quasara.client;

import java.io.IOException;
import java.util.Vector;

public abstract class AbstractFileSpecifier implements FileSpecifier {

	public abstract String getFullFilename();
	public abstract String getPath() throws IOException;
	public abstract FileSpecifier getParentFileSpecifier() throws IOException;
	public abstract String getFilename();
	public abstract boolean isDirectory();
	public abstract boolean isDirectory(String loginId);
	public abstract boolean exists();
	public abstract boolean exists(String loginId);
	public abstract Vector<String> list() throws IOException;
	public abstract Vector<String> list(String loginId) throws IOException;
	public abstract boolean makeDir() throws IOException;
	public abstract FileSpecifier addPath(String ext);
	public abstract boolean makeDir(String loginId) throws IOException;
	public abstract String getSeparator();
	public abstract boolean isRemote();

	
	public String toEscapedString(){
		// Each space in toString() becomes a backslash followed by a space, so "my file" gives
		// "my\ file"; the regex replacement needs four backslashes to emit one.
		return this.toString().replaceAll(" ", "\\\\ ");
	}
}
