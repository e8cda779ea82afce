package org.quasara.client;

import java.io.IOException;

import org.quasara.exception.LogLevelNotSupported;
import org.quasara.util.Log;

/**
 * Example of how to tie a copy using CopyController
 * 
 *
 */
public abstract class AbstractCopyTester {

	protected String source;
	protected String destination;
	protected Options opt;

	public AbstractCopyTester(String src, String dst){
		this.source = src;
		this.destination = dst;
		
		// These options are not used usually.  However CopyController does not know that and is 
		// waiting on them
		opt = new Options();
		// Fixed values: block size 1024, duration 5, debug level 0, login lstore_root, and a
		// trailing file and server pair so that parsing has everything it expects.
		String[] args = {"--block-size", "1024", "--duration", "5",
						 "--login-id", "lstore_root", "--debug-level", "0", "--lun-id", "testing", "file", "lserver:/" };
		opt.parseCmdLineArguments(args);
		
		try{
			Log.setLogLevel(opt.getLogLevel());
		} catch (LogLevelNotSupported e){
			// An unsupported level only prints the stack trace, and construction goes on.
			e.printStackTrace();
		}
	}
	
	public abstract void performCopy() throws IOException;
	
	/**
	 * Recursively makes all the directories required to make the directory that was passed in
	 * @param newDir
	 * @throws IOException
	 */
	protected void makeDir(FileSpecifier newDir) throws IOException{
		Log.info("creating directory " + newDir);
		if (makeDirAndParents(newDir)){
			Log.info("was successful");
		} else {
			Log.info("failed");
		}
	}
	
	/**
	 * Returns false if fs exists but is not a directory. Missing ancestors are created top-down,
	 * and recursion stops at the first ancestor that exists.
	 */
	private boolean makeDirAndParents(FileSpecifier fs) throws IOException{

		if (fs.exists()){
			if (fs.isDirectory()){
				return true;
			} else {
				return false;
			}
			
		} else {
			//fs does not exist.  It will have to be created, after any missing parents
			if (fs.getParentFileSpecifier().exists()){
				return fs.makeDir();
			} else {
				// && short-circuits, so fs is not created if making any parent failed.
				return makeDirAndParents(fs.getParentFileSpecifier()) && fs.makeDir();
			}
		}
	}
}
