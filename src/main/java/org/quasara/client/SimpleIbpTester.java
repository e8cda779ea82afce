/*
 * Command-line tool that uploads a local file to an IBP depot, or downloads bytes named by a read
 * capability into a local file. The constructor parses the arguments into fields, and
 * executeCommand then runs the chosen transfer. main sets the log level, builds the tester, runs
 * it and finishes with ErrorHandling.exitOnError. The flags -u, -d and -h may appear anywhere, and
 * the last one seen wins. All other arguments are kept, in order, as positional values.
 */
package org.quasara.client;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.PhysicalSyncFile;
import edu.utk.cs.loci.transfer.SyncFile;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;

import org.quasara.exception.LogLevelNotSupported;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;
import org.quasara.util.Display;
import org.quasara.util.ErrorHandling;
import org.quasara.util.Log;

public class SimpleIbpTester {
	/**
	 * Set only for upload, from the host:port argument.
	 */
	private InetSocketAddress ibpServer;
	private File file;
	/**
	 * Read capability text, used only by download.
	 */
	private String readCap;
	/**
	 * Number of bytes to download, starting at offset 0.
	 */
	private int fSize;
	/**
	 * Allocation lifetime in days, used only by upload.
	 */
	private int duration;
	private Command cmd = Command.none;
	
	/**
	 * Stays none when no flag is given, and executeCommand then prints the help.
	 */
	private enum Command {none, upload, download, showHelp};
	public SimpleIbpTester(String [] args){
		parseArgs(args);
	}
	
	private void parseArgs(String [] args){
		if(args.length > 0){
			// The array is sized to all arguments, so flags leave null slots at the end, and -u f
			// h:1 3 gives f, h:1, 3, null.
			String [] arguments = new String[args.length];
			int index = 0;
			for(String a:args){
				if(a.equals("-u")){
					this.cmd = Command.upload;
				}
				else if(a.equals("-d")){
					this.cmd = Command.download;
				}
				else if(a.equals("-h")){
					this.cmd = Command.showHelp;
				}
				else
					arguments[index++] = a;
			}
			// Help and none read no positional values.
			if(this.cmd == Command.upload)
				parseUploadArguments(arguments);
			else if( this.cmd == Command.download)
				parseDownloadArguments(arguments);
			return;
		}
	}
	
	private void parseUploadArguments(String [] args){
 		this.file = new File(args[0]);
 		// An argument such as depot:6714 is split at the colon into host depot and port 6714.
 		this.ibpServer = new InetSocketAddress(args[1].split(":")[0], Integer.parseInt(args[1].split(":")[1]));
 		this.duration = Integer.parseInt(args[2]);
	}
	
	private void parseDownloadArguments(String [] args){
		this.readCap = args[0];
		this.file = new File(args[1]);
		this.fSize = Integer.parseInt(args[2]);
	}
	
	private void showHelp(){
		Display.infoline("Usage: SimpleIbpTester [-d|-u|-h] origin destination [size|duration]");
		Display.infoline("-u Upload:  origin has to be a file name and destination a hostname:port. Duration is the duration in days");
		Display.infoline("-d Download: origin is a read capability url and destination is a file name. Size is the number of bytes to download");
		Display.infoline("-h help: Show this message and exit");
		
	}
	
	/**
	 * Transfer exceptions are caught here and recorded as UNKNOWN, so exitOnError in main sees
	 * them; parse errors in the constructor happen before this point.
	 */
	public void executeCommand(){
		try{
			if(this.cmd == Command.showHelp)
				showHelp();
			else if(this.cmd == Command.none){
				Display.info("You have to select at least one operation");
				showHelp();
			}
			else if(this.cmd ==  Command.upload)
				executeUpload();
			else if(this.cmd == Command.download)
				executeDownload();
			else
				ErrorHandling.setError(ErrorHandling.ERROR.BADOPTION);
		}catch(Exception e){
			e.printStackTrace();
			ErrorHandling.setError(ErrorHandling.ERROR.UNKNOWN);
		}
	}
	
	private void executeUpload() throws IBPException, IOException{
		// Upload needs an existing source file and a server address that resolved when it was
		// created.
		if(this.file.exists() && !this.ibpServer.isUnresolved()){
			SyncFile f = new PhysicalSyncFile(this.file.getCanonicalPath(), "r");
			int size = (int)this.file.length();
			// duration is given in days, the allocation expects seconds
			IbpAttributes attr = new IbpAttributes(this.duration*3600*24,IbpProtocol.Reliability.IBP_HARD, IbpProtocol.StorageTypes.IBP_BYTEARRAY);
			IbpConnector conn = new Connection();
			// Allocates size bytes on the depot with hard reliability and the computed lifetime,
			// and the returned set holds both the write and the read capability.
			SetOfCapabilities soc = conn.allocate(new Depot(this.ibpServer.getHostName(), this.ibpServer.getPort()), 30, size, attr);
			Capability writeAlloc = soc.getWriteCapability();
			// Writes the whole file through the write capability, starting at offset 0.
			if(conn.store(writeAlloc,new IbpProtocol.IbpTimer(20, 20),f , size, 0 ) == size){
				
			}
			// The logged read capability and size are exactly the first and third arguments that
			// -d needs to fetch the file back.
			Log.info(soc.getReadCapability()+" - "+size);
		}
		else
			Log.error("Upload file failed. Either source file doesn't exist or cannot find ibp depot");
	}
	
	private void executeDownload() throws URISyntaxException, IOException, IBPException{
		Capability cap = new Capability(this.readCap);
		// The rw mode lets the destination be written to.
		SyncFile f = new PhysicalSyncFile(this.file.getCanonicalPath(), "rw");
		IbpConnector conn = new Connection();
		conn.load(cap, new IbpProtocol.IbpTimer(20, 20), f, this.fSize, 0);
	}
	
	public static void main(String[] args){
		try {
			// All levels are enabled so that the read capability printed by upload is shown.
			Log.setLogLevel(Log.Level.ALL);
		} catch (LogLevelNotSupported e) {
			e.printStackTrace();
		}
		SimpleIbpTester simple = new SimpleIbpTester(args);
		simple.executeCommand();
		ErrorHandling.exitOnError();
	}

}
