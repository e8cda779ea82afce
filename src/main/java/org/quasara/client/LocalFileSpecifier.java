/*
 * FileSpecifier for the local filesystem, wrapping one absolute java.io.File. Every overload that
 * takes a loginid ignores it and delegates to the version without it. Path strings returned to
 * callers go through cleanUpPath, which collapses repeated separators.
 */
package org.quasara.client;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class LocalFileSpecifier implements FileSpecifier
{
    private File theFile;
    public LocalFileSpecifier(String arg)
    {
	// Made absolute at once, so a relative argument is resolved against the working directory at
	// construction time.
	theFile = new File(arg).getAbsoluteFile();
    }
    
    public FileSpecifier addPath(String newPath)
    {
	// Joins with the platform separator: "/tmp" plus "a" gives "/tmp/a"; if the path already ended
	// in a separator, the doubled one is collapsed when names are read back.
	return new LocalFileSpecifier(theFile.getAbsolutePath() + getSeparator() + newPath);
    }
    
    public boolean exists()
    {
	return theFile.exists();
    }
    
    public boolean exists(String loginid)
    {
	return exists();
    }
    
    public String getFilename()
    {
	return cleanUpPath(theFile.getName());
    }
    
    public String getFullFilename()
    {
	return cleanUpPath(theFile.getAbsolutePath());
    }
    
    public FileSpecifier getParentFileSpecifier() throws IOException
    {
	// File.getParent returns null for a root, and new File(null) then throws NullPointerException.
	return new LocalFileSpecifier(theFile.getParent());
    }
    
    public String getPath() throws IOException
    {
	return cleanUpPath(theFile.getAbsoluteFile().getParent());
    }
    
    public String getSeparator()
    {
	return File.separator;
    }
    
    public boolean isDirectory()
    {
	return theFile.isDirectory();
    }
    
    public boolean isDirectory(String loginid)
    {
	return isDirectory();
    }
    
    public boolean isRemote()
    {
	return false;
    }
    
    public Vector<String> list() throws IOException
    {
	String [] dirList = theFile.list();
	// File.list returns null when the path is not a directory or cannot be read, and this method
	// passes that null on instead of an empty Vector.
	if (dirList != null)
	    return new Vector<String> (Arrays.asList(dirList));
	else
	    return null;
    }

    public Vector<String> list(String loginid) throws IOException
    {
	return list();
    }
    
    public boolean makeDir() throws IOException
    {
	    // mkdir creates only the last path component and returns false if the directory exists or
	    // its parent is missing.
	    return theFile.mkdir();
    }
    
    public boolean makeDir(String loginid) throws IOException
    {
	    return makeDir();
    }
    
    public char getSeparatorAsChar()
    {
	    return File.separatorChar;
    }
    
    public String toString()
    {
	    return cleanUpPath(theFile.getAbsolutePath());
    }
    
    public long getLength()
    {
	    return theFile.length();
    }
    
    // Collapses runs of consecutive separators into a single one
    private String cleanUpPath(String path)
    {
	    // Each separator after the first in a run is dropped, so "/a//b///c" becomes "/a/b/c".
	    StringBuffer out = new StringBuffer("");
	    int length = path.length();
	    char ch = ' ';
	    boolean foundSeparator = false;
	    for(int i=0; i < length; i++)
	    {
		    ch = path.charAt(i);
		    if(ch == this.getSeparatorAsChar())
		    {
			    if(!foundSeparator)
			    {
				    out.append(ch);
				    foundSeparator = true;
			    }
		    }
		    else
		    {
			    out.append(ch);
			    // Any character that is not a separator ends the run, so the next separator is
			    // kept again.
			    foundSeparator = false;
		    }
	    }
	    return out.toString();
    }
}
