/*
 * Copies a tree of directories and exnodes from one store to another. Each side is either a remote
 * Lserver reached through LstoreApi or a local directory. main parses options through the inner
 * MetadataReplicatorOptions, which fills the host, port, path, password and local flags of the
 * outer instance. executeReplication then opens a connection for each remote side, logs in both
 * and walks the source depth first. A null connection stands for the local filesystem, and the
 * dispatching helpers choose their local or remote branch by that test.
 */
package org.quasara.debug;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.client.Options;
import org.quasara.exception.LogLevelNotSupported;
import org.quasara.loci.ExnodeUtil;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;
import org.quasara.util.OptionParser;
import org.quasara.util.Password;
import org.quasara.util.Stat;

public class MetadataReplicator {
	
	/**
	 * Account name used for login and passed as the acting user on every remote ls, stat, mkDir,
	 * getExnode and putExnode call.
	 */
	private final String superUser = "lstore_root";
		
	
	private String srcHost;
	private int srcPort;
	/**
	 * Root of the source tree: "" when a remote source has no source-path, or the working
	 * directory for a local one.
	 */
	private String srcPath;
	
	private String dstHost;
	private int dstPort;
	private String dstPath;
	
	/**
	 * Set by the option parser. When true, the matching connection stays null and the local
	 * filesystem is used instead. Parsing rejects both being true.
	 */
	private boolean localSrc = false;
	private boolean localDst = false;
	
	/**
	 * Hashed superuser passwords from Password.getMD5hashPassword, one per remote side; a local
	 * side leaves its field unset.
	 */
	private String srcPass;
	private String dstPass;
	
	
	
	/**
	 * Fills this instance's fields as a side effect of parsing. It returns false when a required
	 * option is missing or malformed, and executeReplication should run only after it returns
	 * true.
	 */
	public boolean setUpFromCommandLine(String[] args){
		MetadataReplicatorOptions opts = new MetadataReplicatorOptions();
		return opts.parseCmdLineArguments(args);
	}
	
	/**
	 * A local side keeps a null connection so the helpers below take their filesystem branch.
	 * Replication starts at the two configured roots with empty relative paths.
	 */
	public void executeReplication(){
		LstoreApi srcConn=null;
		LstoreApi dstConn=null;
		
		// load source and destionation connections
		if(!localSrc){
			srcConn = new LstoreApiImplementation(srcHost,srcPort);
		}
		
		if(!localDst){
			dstConn = new LstoreApiImplementation(dstHost,dstPort);
		}
		
		// check that we can login.
		if(this.canLogin(srcConn,dstConn)){
			// perform the recursive replication now
			recursiveReplication(srcConn,dstConn,"","");
			
		}
		else{
			Log.error("Could not log in remote server");
		}
		
	}
	
	
	/**
	 * A local side counts as logged in without any call. initialLogin is sent only for a remote
	 * connection, using the superuser, that side's hashed password and this host's IP address, and
	 * both sides must succeed.
	 */
	private boolean canLogin(LstoreApi srcConn, LstoreApi dstConn) {
		boolean canDoSrcLogin=false;
		boolean canDoDstLogin=false;
			
		// check that we can login on both
		if(localSrc){
			canDoSrcLogin=true;
		}
		else{
			canDoSrcLogin = srcConn.initialLogin(null, this.superUser, srcPass, Options.getIpAddress(), null, null);		
		}
		if(localDst){
			canDoDstLogin=true;
		}
		else{
			canDoDstLogin = dstConn.initialLogin(null, this.superUser, dstPass, Options.getIpAddress(), null, null);
		}
		
		if(!canDoSrcLogin || !canDoDstLogin){
			return false;
		}
		return true;
	}
	
	/**
	 * Walks the tree depth first. sPath and dPath are relative to the configured roots and get the
	 * same suffix at each level, so they stay equal. A directory is created on the destination and
	 * recursed into; any other entry is copied as an exnode. For example, entry "a" under the root
	 * gives sPath "/a". A listing failure ends only this directory, and the walk carries on with
	 * the remaining entries at the levels above.
	 */
	private void recursiveReplication(LstoreApi srcConn, LstoreApi dstConn, String sPath, String dPath){
		Log.info("Replicating "+sPath);
		Vector<String> files = doLs(srcConn,getFullPath(srcPath,sPath));
		if(files==null){
			Log.error("Could not list "+getFullPath(srcPath,sPath));
			return;
		}
		// now for each object
		for(String aFile: files){
			// Skipping these names keeps the walk from revisiting the current or parent directory.
			if(aFile.equals(".") || aFile.equals("..")){
				// skip
			}
			else if(isDirectory(srcConn,getFullPath(srcPath,sPath),aFile)){
				// The directory is created before the recursion so the exnodes inside it have a
				// parent to be written into.
				makeDirectory(dstConn,getFullPath(dstPath,sPath),aFile);
				String newSPath = sPath+LstoreFile.PATH_SEPARATOR_AS_CHAR+aFile;
				String newDPath = dPath+LstoreFile.PATH_SEPARATOR_AS_CHAR+aFile;
				recursiveReplication(srcConn,dstConn,newSPath,newDPath);
				
			}
			else{
				// is an exnode. Get it
				String exnode = getExnode(srcConn,getFullPath(srcPath,sPath),aFile);
				// Put it on the other side
				putExnode(dstConn,exnode,getFullPath(dstPath,dPath),aFile);
				
			}
		}
		
	}
	
	
			
		
	/**
	 * Joins a root with a relative path and collapses doubled separators. Relative paths begin
	 * with the separator, so a remote root "" and path "/a" give "//a", which sanitize turns into
	 * "/a". An empty relative path returns the root unchanged, so listing a remote root uses "".
	 */
	private String getFullPath(String base, String path) {
		String res;
		if(path.equals("")){
			res = base;
		}else {
			res = base+LstoreFile.PATH_SEPARATOR_AS_CHAR+path;
		}
		return sanitize(res);
	}
	
	
	/**
	 * replaceAll reads "//" as a regex that matches literally. It replaces non-overlapping pairs
	 * in one pass, so "///" becomes "//".
	 */
	private String sanitize(String arg){
		return arg.replaceAll("//", "/");
	}
	
	
	/**
	 * A null conn means local, and the exnode is written through ExnodeUtil as the named file
	 * under parent.
	 */
	private void putExnode(LstoreApi conn, String exnode, String parent, String filename) {
		if(conn==null){
			ExnodeUtil.putExnodeOnLocalFile(exnode,parent,filename);
		}
		else{
			putExnodeOnLstore(conn,exnode,parent,filename);
		}
	}


	private void putExnodeOnLstore(LstoreApi conn, String exnode, String parent, String filename) {
		conn.putExnode(parent, filename, exnode, this.superUser);
	}


	private String getExnode(LstoreApi conn, String parent,String filename) {
		if(conn==null){
			return ExnodeUtil.getExnodeFromLocalFile(parent, filename);
		}
		return getExnodeFromLstore(conn,parent,filename);
	}


	private String getExnodeFromLstore(LstoreApi conn, String parent, String filename) {		
		return conn.getExnode(parent, filename, this.superUser);
	}


	/**
	 * A null conn means local, and creation goes through makeLocalDir; otherwise the server is
	 * asked to create the directory as the superuser.
	 */
	private void makeDirectory(LstoreApi conn, String parent, String dirname){
		if(conn==null){
			makeLocalDir(parent,dirname);
		}
		else{
			conn.mkDir(parent, dirname, this.superUser);
		}
		
	}
	
	private void makeLocalDir(String parent, String dirname) {
		File newDir = new File(parent,dirname);
		Log.info("Trying to create Directory "+newDir.toString());
		// The result of mkdir is not used, so a directory that already exists does not stop the
		// walk.
		newDir.mkdir();
	}
	
	
	private boolean isDirectory(LstoreApi conn, String parent, String filename){
		if(conn==null){
			return getIsLocalDir(parent,filename);
		}
		return getIsRemoteDir(conn,parent,filename);
	}


	/**
	 * Asks the server for the entry's Stat and reads the directory flag from its mode.
	 */
	private boolean getIsRemoteDir(LstoreApi conn, String parent, String filename) {
		Stat stat;
		stat=conn.stat(parent, filename, this.superUser);
		return stat.get_mode().isdir();
	}


	private boolean getIsLocalDir(String parent, String filename) {
		File f = new File(parent,filename);
		return f.isDirectory();
	}


	/**
	 * Returns the entry names in path. For a local path, null means the path is not a directory,
	 * and recursiveReplication treats null as a listing failure.
	 */
	private Vector<String> doLs(LstoreApi conn, String path) {
		if(conn==null){
			return getLocalLs(path);
		}
		return conn.ls(path, this.superUser);
	}



	private  Vector<String> getLocalLs(String path) {
		File f = new File(path);
		if(f.isDirectory()){
			// File.list gives bare names rather than paths, which is what the walk passes as
			// filename to the other helpers. The names are copied into a Vector to match the
			// remote ls return type.
			return new Vector<String>(Arrays.asList(f.list()));
		}
		return null;
	}



	/**
	 * INFO logging is set first so the per-directory progress messages are printed. Replication
	 * runs only if every option parsed.
	 */
	public static void main(String[] args) {
		try {
			Log.setLogLevel(Log.Level.INFO);
		} catch (LogLevelNotSupported e) {
			e.printStackTrace();
		}
				
		MetadataReplicator mr = new MetadataReplicator();
		if(mr.setUpFromCommandLine(args)){
			mr.executeReplication();			
		}
		else{
			Log.error("Could not parse all options");
		}

	}
	
	/**
	 * This is an inner, non-static class so parsing can write directly into the outer instance's
	 * fields. That means the outer instance must exist before parsing.
	 */
	private class MetadataReplicatorOptions extends OptionParser {
				
		private static final String LOCAL_SPEC = "local";
		
		private final String initialHelpMessage = "Usage: org.quasara.debug.MetadataReplicator [-options]" +
												"\tWhere [-options] include:"+System.getProperty("line.separator") +
												System.getProperty("line.separator")+
												"General Options: "+System.getProperty("line.separator");
		
		public MetadataReplicatorOptions() {
			super();
			this.setUpHelp(initialHelpMessage);
		}
		
		@Override
		public boolean parseCmdLineArguments(String[] args){
			CmdLineParser parser = new CmdLineParser();
			
			// Source listing configurations
			CmdLineParser.Option sourceOption = this.addOption(parser, "source", 
					"Source Lserver in host.name:port form. This option is mandatory. " +
					"if the argument value is '"+ LOCAL_SPEC+"' then it assumes a local directory tree containing exnodes that needs to be uploaded to a remote server",
					OptionParser.OptionType.stringType);
			
			CmdLineParser.Option sourcePathOption = this.addOption(parser, "source-path", 
					"Source path. This option is optional. The root directory " +
					"is used by default on remote systems. The current directory is used by default on local systems",
					OptionParser.OptionType.stringType);
			
			
			CmdLineParser.Option destOption = this.addOption(parser, "destination", 
					"Destination Lserver in host.name:port form. This option is mandatory. " +
					"if the argument value is '"+ LOCAL_SPEC+"' then it assumes a local directory tree containing exnodes will be downloaded from a remote server",
					OptionParser.OptionType.stringType);
			
			this.addHelpText("Please note than only the source or the destination can be local. Not both");
			
			CmdLineParser.Option destPathOption = this.addOption(parser, "destination-path", 
					"Destination path. This option is optional. The root directory " +
					"is used by default on remote systems. The current directory is used by default on local systems",
					OptionParser.OptionType.stringType);

			
			CmdLineParser.Option sourcePasswordOption = this.addOption(parser, "source-password", 
					"Source Lserver's lstore_root password. " +
					"This option is mandatory for non local sytems.",
					OptionParser.OptionType.stringType);
			
			CmdLineParser.Option destinationPasswordOption = this.addOption(parser, "destination-password", 
					"Destination Lserver's lstore_root password. " +
					"If you don't define this, the source-password will be used for both systems.",
					OptionParser.OptionType.stringType);
			
			
							
			try {
				parser.parse(args);
			} catch (CmdLineParser.IllegalOptionValueException e) {
				e.printStackTrace();
				return false;
			} catch (CmdLineParser.UnknownOptionException e) {
				e.printStackTrace();
				return false;
			}

			// Parse source config
			if(!parseSource(parser,sourceOption,sourcePathOption)) return false;
			
			// Parse destination config
			if(!parseDestination(parser,destOption,destPathOption)) return false;
			
			//parse password
			if(!parseSourcePassword(parser,sourcePasswordOption)) return false;
			//parse destination password.
			parseDestinationPassword(parser,destinationPasswordOption);
			// all good to go
			
			return true;
			
		}
		

		/**
		 * The value "local" selects the local filesystem, with the working directory as the
		 * default path. Any other value must be exactly host:port. For example, "h:6714" splits
		 * into "h" and 6714, and the path defaults to "". "h" alone fails the length check and
		 * "h:x" fails parseInt; both print usage and return false.
		 */
		private boolean parseSource(CmdLineParser parser, CmdLineParser.Option src, CmdLineParser.Option srcPathOption) {
			String source = (String)parser.getOptionValue(src);
			if(source!=null){
				// Now that the source Option is set
				if(source.equals(LOCAL_SPEC)){
					// check that dest has not been assigned to local yet
					if(localDst){
						Log.error("Only one of the filesystems specified can be local");
						this.usage();
						return false;
					}
					localSrc=true;
					srcPath = parsePath(parser,srcPathOption,System.getProperty("user.dir"));
					return true;
				}

				try{
					String[] args = source.split(":");
					if(args.length!=2 ){
						throw new Exception();
					}
					srcHost=args[0];
					srcPort=Integer.parseInt(args[1]);
					srcPath = parsePath(parser,srcPathOption,"");					
				}catch (Exception e){
					Log.error("Invalid source specification.");
					this.usage();
					return false;
				}
				
			}
			else{
				Log.error("You need to specify a source lserver.");
				this.usage();
				return false;
			}
			return true;
		}

		/**
		 * Mirrors parseSource for the destination fields, with the same local and host:port rules.
		 */
		private boolean parseDestination(CmdLineParser parser, CmdLineParser.Option dst, CmdLineParser.Option destPathOption) {

			String destination = (String)parser.getOptionValue(dst);
			if(destination!=null){
				// Now that the destination Option is set
				if(destination.equals(LOCAL_SPEC)){
					// check that source has not been assigned to local yet
					if(localSrc){
						Log.error("Only one of the filesystems specified can be local");
						this.usage();
						return false;
					}
					localDst=true;
					dstPath = parsePath(parser,destPathOption,System.getProperty("user.dir"));
					return true;
				}

				try{
					String[] args = destination.split(":");
					if(args.length!=2 ){
						throw new Exception();
					}
					dstHost=args[0];
					dstPort=Integer.parseInt(args[1]);
					dstPath = parsePath(parser,destPathOption,"");					
				}catch (Exception e){
					Log.error("Invalid destination specification.");
					this.usage();
					return false;
				}
				
			}
			else{
				Log.error("You need to specify a destination lserver.");
				this.usage();
				return false;
			}
			return true;
		}

		/**
		 * Returns the option's value, or the supplied default when the option was not given; the
		 * value is used as given, without sanitize.
		 */
		private String parsePath(CmdLineParser parser, CmdLineParser.Option pathOption, String defaultVal) {
			String destinationPath = (String)parser.getOptionValue(pathOption);
			if(destinationPath!=null){
				return destinationPath;
			}
			else{
				return defaultVal;
			}
		}
		
		/**
		 * A local source needs no password. For a remote source the plain text is hashed before it
		 * is stored, and a missing value fails parsing.
		 */
		private boolean parseSourcePassword(CmdLineParser parser,CmdLineParser.Option srcpss){
			String srcp = (String)parser.getOptionValue(srcpss);
			if(localSrc){
				//no need to have a source pass in local modes
				return true;
			}
			if(srcp!=null){
				srcPass=Password.getMD5hashPassword(srcp);
			}
			else{
				Log.error("You need to specify a password for the source lserver.");
				this.usage();
				return false;
			}
			return true;
		}

		/**
		 * Uses the destination password if one is given; otherwise the hash of a remote source is
		 * reused for the destination.
		 */
		private boolean parseDestinationPassword(CmdLineParser parser, CmdLineParser.Option dstpss) {
			String dstp = (String)parser.getOptionValue(dstpss);
			if(localDst){
				//No need to set a remote destination pass if localDst
				return true;
			}
			if(dstp!=null){
				dstPass=Password.getMD5hashPassword(dstp);
			}
			else{
				// Check if source is local. if not use srcpass. Else no.
				if(!localSrc){
					// Relies on parseSourcePassword having run first, so srcPass already holds the
					// hash.
					dstPass=srcPass;
				}
				else {
					// A local source leaves no hash to borrow, so this case returns false.
					return false;
				}					
			}
			
			return true;
		}

	}

}
