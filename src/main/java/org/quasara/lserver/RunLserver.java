/*
 * Starts an lserver process from command-line options: the inner option parser writes straight
 * into the fields of the enclosing runner, and run then builds the depot source, the namespace
 * backend and the servers from those fields. main creates a runner and calls setUpFromCommandLine,
 * and calls run only when that returns true, so parsing must finish before run reads any field.
 * run sets the global filesystem root, picks a storcore-backed or a static depot store, starts a
 * CORBA server on its own thread when asked, then serves socket requests on the calling thread.
 */
package org.quasara.lserver;

import jargs.gnu.CmdLineParser;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.quasara.corba.CorbaServer;
import org.quasara.corba.RuntimeOptions;
import org.quasara.core.ApiFactory;
import org.quasara.core.ApiFactoryImplementation;
import org.quasara.core.LookupBasicApiFactory;
import org.quasara.core.LstoreBaseImplementationFactory;
import org.quasara.core.SimpleLookupApiFactory;
import org.quasara.debug.LocalFsBasicApiFactory;
import org.quasara.erasure.WeaverTaskManager;
import org.quasara.exception.LogLevelNotSupported;
import org.quasara.net.TransactionFactory;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.OptionParser;
import org.omg.CORBA.UserException;

public class RunLserver implements Runnable {
	/**
	 * Selects the namespace backend: chord resolves entries through the lookup server at
	 * chordHost:chordPort, localFile keeps them under localFSRoot.
	 */
	private enum ApiStrategy {chord,localFile};
	
	private final String DEFAULT_LSERVER_HOST = "localhost";
	private final String DEFAULT_CHORD_HOST = "localhost";
	private final String DEFAULT_STORCORE_HOST = "localhost";
	private final String DEFAULT_STORCORE_VOLUME = "";
	private String host = DEFAULT_LSERVER_HOST;
	private int port = LStoreSettings.LSERVER_PORT;
	private String chordHost = DEFAULT_CHORD_HOST;
	private int chordPort = 3910;
	private String storcoreHost = DEFAULT_STORCORE_HOST;
	/**
	 * Passed unchanged to the transaction factory; the option help says an empty volume leaves the
	 * choice to the storcore server.
	 */
	private String storecoreVolume=DEFAULT_STORCORE_VOLUME;
	private String localFSRoot="/var/lstore/lstore_fs";
	private boolean useStorcore=true;
	private boolean runCorba;
	/**
	 * The no-argument constructor leaves this null until parseNamespaceStrategyr sets it;
	 * run_socket_server treats any value other than chord, null included, as the local filesystem
	 * backend.
	 */
	private ApiStrategy apiStrategy;
	/**
	 * Path of the ior file for the CORBA runtime; parseCorbaOptions rejects a null value whenever
	 * use-corba is set.
	 */
	public String iorCorbaOption = null;
	private String fileSystemRoot = "lstore";

	public String getFileSystemRoot() {
		return fileSystemRoot;
	}
	/**
	 * Replaced by parseVerbosity according to the -v count, then applied to Log by
	 * setUpFromCommandLine.
	 */
	public Log.Level logLevel = Log.Level.TRACE;
	
	/**
	 * Interval in milliseconds between depot pings: 15 * 1000 = 15000 ms, so every 15 seconds.
	 */
	private static final long DEPOT_PING_FREQUENCY = 15*1000;
	
	public static final String DEFAULT_LOCAL_DIR="/var/lstore/lstore_fs";

	/**
	 * Always selects the chord namespace; a null or empty storcoreHost turns storcore off, so run
	 * uses the static depot store and its ping thread instead.
	 */
	public RunLserver(String ownHost, int ownPort, String chordHost, int chordPort, String storcoreHost) {
		this.host = ownHost;
		this.port = ownPort;
		this.chordHost = chordHost;
		this.chordPort = chordPort;
		apiStrategy = ApiStrategy.chord;
		if(storcoreHost == null || storcoreHost.equals(""))
			useStorcore = false;
		else
			this.storcoreHost = storcoreHost;
	}

	public RunLserver() {
	}
	
	/**
	 * Returns false on a parse error, on help, or on a missing ior file; the log level is applied
	 * in every case, even when parsing fails.
	 */
	public boolean setUpFromCommandLine(String[] args){

		LserverOptions opts=new LserverOptions();
		boolean res = opts.parseCmdLineArguments(args);
		
		//done parsing; set log level
		try {
			Log.setLogLevel(logLevel);
		} catch (LogLevelNotSupported e) {
			e.printStackTrace();
		}
		return res;

	}
	
	private class LserverOptions extends OptionParser{
		
		private final String initialHelpMessage =
			new String("Usage: org.quasara.lserver.RunLServer -operation-modes [-options]" +
					"\tWhere -operation-modes are:" + System.getProperty("line.separator") + System.getProperty("line.separator") +
					"General Options (default vaules shown in square brackets): " + System.getProperty("line.separator"));
	
		
		LserverOptions(){
			setUpHelp(initialHelpMessage);
		}
		
		/**
		 * Help is checked first and stops parsing; the next three checks print usage and return
		 * false on bad input; the remaining settings cannot fail, and ior-file is only demanded
		 * when use-corba was given.
		 */
		public boolean parseCmdLineArguments(String[] args){
		    CmdLineParser parser = new CmdLineParser();
			
			//begin General options
		    CmdLineParser.Option help = addOption(parser, "help", "This message", OptionType.booleanType);
		    CmdLineParser.Option ldepotOption = addOption(parser,"use-ldepot", "Tells the lserver to get depot information from an ldepot. by default the lserver will use storcore", 
		    		OptionType.booleanType);
		    CmdLineParser.Option corbaOption = addOption(parser, "use-corba", "Tells the lserver to supply a corba interface.  By default, the lserver uses HTTP like requests to communicate with the client",
		    		OptionType.booleanType);
		    CmdLineParser.Option localFSnamespace = addOption(parser, "localFs-namespace", "Uses a namespace on a local filesystem. This option is good mainly for debugging," +
		    		" since it stores all the exnodes on the local disk. By default, the lserver wants to use a distributed hash table (Chord)",
		    		OptionType.booleanType);
		    addHelpText("options are:");
		    CmdLineParser.Option chordOption = addOption(parser, "chord-server", "address of a chord server in the form of host.name:port [" +
		    		DEFAULT_CHORD_HOST + ":3910].", OptionType.stringType);
		    CmdLineParser.Option localFsRootDir = addOption(parser, "localFs-root", "where to store the local namespace. This option is only used when storing the namespace " +
		    		"in the local filesystem [" + DEFAULT_LOCAL_DIR + "].", OptionType.stringType);
		    CmdLineParser.Option mySelf = addOption(parser, "my-name", "hostname:port this lserver will be listening for requests [" + 
	    			DEFAULT_LSERVER_HOST + ":" + LStoreSettings.LSERVER_PORT + "].", OptionType.stringType);
		    CmdLineParser.Option storcoreOption = addOption(parser, "storcore-server", "hostname where the storcore server " +
		    		"can be contacted to get depot information [localhost]. This option is mutually exclusive with the" +
		    		" ldepot option", OptionType.stringType);
		    CmdLineParser.Option storcoreVolumeOption = addOption(parser, "storcore-volume", "default storCore voulme to use if the client doesn't specify one []. "+
		    		"This option implies that we are using storcore. An empty default volume means the storcore server decides the default.", OptionType.stringType);
		    CmdLineParser.Option jacorbIorFileOption=addOption(parser,"ior-file","The file for jacorb to use as ior",OptionType.stringType);
		    CmdLineParser.Option filesystemroot=addOption(parser,"filesystem-root-offset", "The virtual directory name to use as root", OptionType.stringType);
		    // Registered with the short form 'v', so -v can repeat, as in -vvv, and each
		    // occurrence adds one value.
		    CmdLineParser.Option verbosity = addOptions(parser, 'v', "verbose", "Set verbosity of debugging information, from -v to -vvv", OptionType.booleanType);
		    
			try{
				// Unknown options or malformed values throw here; usage is printed and the runner
				// is left unstarted.
				parser.parse(args);
			}
			catch(CmdLineParser.OptionException e){
				e.printStackTrace();
				usage();
				return false;
			}
			
			//BEGIN Parsing options
			if(parseHelp(parser, help))
				return false;
			if(!parseMySelf(parser, mySelf))
				return false;
			if(!parseNamespaceStrategyr(parser, localFSnamespace, chordOption, localFsRootDir))
				return false;
			if( ! parseStorcoreServer(parser,  storcoreOption, ldepotOption, storcoreVolumeOption))
				return false;
			
			parseFileSystemRoot(parser,filesystemroot);
			parseUseCorba(parser, corbaOption);
			
			parseVerbosity(parser, verbosity);
			
			if(runCorba)
				return parseCorbaOptions(parser, jacorbIorFileOption);
			
			return true;
		}
		
		
		
		private void parseVerbosity(CmdLineParser parser, CmdLineParser.Option verbosity) {
			// Maps the number of -v occurrences: 0 gives ERROR, 1 gives WARN, 2 gives DEBUG, 3 or
			// more gives ALL, so -vvv yields a vector of size 3 and level ALL. A null vector
			// leaves logLevel unchanged.
			Vector<Boolean> v = (Vector<Boolean>)parser.getOptionValues(verbosity);	
			
			if(v != null){
				switch(v.size()){
				case 0:
					logLevel = Log.Level.ERROR;
					break;
				case 1:
					logLevel = Log.Level.WARN;
					break;
				case 2:
					logLevel = Log.Level.DEBUG;
					break;
				default:
					logLevel = Log.Level.ALL;
					Log.debug("Got default log level");
				}
			}
			
			
		}
		private void parseFileSystemRoot(CmdLineParser parser, CmdLineParser.Option filesystemroot) {
			
			// An absent option falls back to "lstore", the same value as the field default.
			fileSystemRoot=(String) parser.getOptionValue(filesystemroot);
			if (fileSystemRoot==null)
				fileSystemRoot="lstore";
		}
		private boolean parseCorbaOptions(CmdLineParser parser, CmdLineParser.Option jacorbIorFileOption) {
			iorCorbaOption = (String)parser.getOptionValue(jacorbIorFileOption);
			if(iorCorbaOption ==  null){
				usage();
				return false;
			}else
				return true;
		}
		private void parseUseCorba(CmdLineParser parser, CmdLineParser.Option corbaOption) {
			Object o = parser.getOptionValue(corbaOption);
			// The flag is absent when the value is null, which turns CORBA off.
			if(o == null)
				runCorba = false;
			else
				runCorba =  (Boolean)o;
		}
		private boolean parseStorcoreServer(CmdLineParser parser, CmdLineParser.Option storcoreOption, CmdLineParser.Option ldepotOption,CmdLineParser.Option storCoreVolume) {
			
			Boolean tmp = (Boolean)parser.getOptionValue(ldepotOption);
			// Only presence matters: any non-null value counts as choosing ldepot.
			boolean ldepot = tmp != null;
			String storcoreS = (String) parser.getOptionValue(storcoreOption);
			String storCoreVol = (String) parser.getOptionValue(storCoreVolume);
			
			// Giving both ldepot and storcore-server is rejected. storcore-volume only takes
			// effect together with storcore-server; on its own it is ignored.
			if( ldepot && storcoreS != null){
				Log.error("Only one of ldepot or storcore options can be used at a time");
				usage();
				return false;
			}else{
				if(ldepot)
					useStorcore=false;
				if(storcoreS != null){
					storcoreHost = storcoreS;
					if(storCoreVol != null)
						storecoreVolume = storCoreVol;
				}
			}
			return true;
		}
		private boolean parseNamespaceStrategyr(CmdLineParser parser, CmdLineParser.Option strategy, CmdLineParser.Option chord, CmdLineParser.Option fsroot) {
			Boolean isLocal = (Boolean)parser.getOptionValue(strategy);
			// localFs-root is read only in local mode and chord-server only in chord mode, so the
			// option for the other mode is silently ignored.
			if(isLocal != null && isLocal){
				apiStrategy = ApiStrategy.localFile;
				String fsr = (String) parser.getOptionValue(fsroot);
				if(fsr != null)
					localFSRoot = fsr;
			}else{
				apiStrategy = ApiStrategy.chord;
				String self =(String)parser.getOptionValue(chord);
				if(self != null){
					try{
						// Expects exactly "host:port": "node1:4000" sets host node1 and port 4000,
						// while "node1" or "a:b:c" fails the length check, and a non-numeric port
						// throws NumberFormatException; both failures land in the catch.
						String[] args = self.split(":");
						if(args.length != 2)
							throw new Exception();
						chordHost = args[0];
						chordPort = Integer.parseInt(args[1]);
					}catch(Exception e){
						Log.error("Invalid server specification. " + self);
						usage();
						return false;
					}
				}
			}
			return true;
		}
		private boolean parseMySelf(CmdLineParser parser, CmdLineParser.Option mySelf) {
			String self =(String) parser.getOptionValue(mySelf);
			if(self != null){
				try{
					// Same "host:port" rule as chord-server; the values replace the listening host
					// and port used by run.
					String[] args = self.split(":");
					if(args.length != 2)
						throw new Exception();
					host = args[0];
					port = Integer.parseInt(args[1]);
				}catch(Exception e){
					Log.error("Invalid server specification. " + self);
					usage();
					return false;
				}
			}
			return true;
		}
		private boolean parseHelp(CmdLineParser parser, CmdLineParser.Option help) {
			// A non-null value means help was requested; returning true makes the caller stop with
			// false after usage is printed.
			if(parser.getOptionValue(help) != null){
				usage();
				return true;
			}
			return false;
		}
	}

	/**
	 * @return the chordHost
	 */
	public String getChordHost() {
		return chordHost;
	}

	/**
	 * @param chordHost the chordHost to set
	 */
	public void setChordHost(String chordHost) {
		this.chordHost = chordHost;
	}

	/**
	 * @return the chordPort
	 */
	public int getChordPort() {
		return chordPort;
	}

	/**
	 * @param chordPort the chordPort to set
	 */
	public void setChordPort(int chordPort) {
		this.chordPort = chordPort;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the storcoreHost
	 */
	public String getStorcoreHost() {
		return storcoreHost;
	}

	/**
	 * @param storcoreHost the storcoreHost to set
	 */
	public void setStorcoreHost(String storcoreHost) {
		this.storcoreHost = storcoreHost;
	}

	/**
	 * @return the useStorcore
	 */
	public boolean isUseStorcore() {
		return useStorcore;
	}

	/**
	 * @param useStorcore the useStorcore to set
	 */
	public void setUseStorcore(boolean useStorcore) {
		this.useStorcore = useStorcore;
	}
	
	/**
	 * The ior file path is handed to the CORBA runtime as its only argument; the CORBA server
	 * always resolves names through the chord server, whatever apiStrategy is.
	 */
	private void run_corba_server(DepotStore depots, InetSocketAddress myaddress, InetSocketAddress chordServer) throws UserException, Exception{
		String[] arg = new String[1];
		arg[0] = iorCorbaOption;
		RuntimeOptions.createInstance(arg);

		CorbaServer cs = new CorbaServer(myaddress, depots, new SimpleLookupApiFactory(chordServer));
		cs.serve();
	}
	
	private void run_socket_server(DepotStore depots, InetSocketAddress myaddress, InetSocketAddress chordServer){
		
		ApiFactory apiFactory;
		// chord wraps a lookup factory on the chord server; any other strategy wraps a factory
		// rooted at localFSRoot.
		if(apiStrategy == ApiStrategy.chord)
			apiFactory = new ApiFactoryImplementation(new LookupBasicApiFactory(chordServer));
		else
			apiFactory = new ApiFactoryImplementation(new LocalFsBasicApiFactory(localFSRoot));
		
		TransactionFactory transactionFactory = new LstoreBaseImplementationFactory(depots, myaddress,storecoreVolume, apiFactory);
		LServer ls = new LServer(transactionFactory);
		try {
			// The weaver task manager starts before serving; an exception from either one is
			// logged as fatal, and the method returns, which ends run.
			WeaverTaskManager.startWeaverTaskManager();
			ls.serve(port);
		} catch (Exception e) {
			Log.fatal("lserver has died: " + host + ":" + port);
			e.printStackTrace();
		}
	}
	
	public void run(){
		Log.info("Starting lserver on port "+port);

		try {
			// Sets the global filesystem root before any depot store or server is created.
			LstoreFileSystem.setFileSystem(getFileSystemRoot());
			DepotStore depots;
			// useStorcore is true unless ldepot was chosen or the constructor got an empty
			// storcore host.
			if(useStorcore)
				depots = new DepotStoreStorCore(storcoreHost);
			else{
				// Filled by the ldepots' registrations; the watchdog drops the depots that stop answering.
				depots = new DepotStoreStatic();
				new Thread(new DepotQueryThread(DEPOT_PING_FREQUENCY, depots)).start();
			}
			
			// Both addresses are built once and shared by the CORBA and socket servers.
			InetSocketAddress chordServer = new InetSocketAddress(chordHost, chordPort);
			InetSocketAddress lServer = new InetSocketAddress(host, port);
			
			// lstcp --use-corba still reaches the socket interface for its file checks
			if(runCorba)
				new Thread(new Runnable() {
					public void run() {
						try {
							run_corba_server(depots, lServer, chordServer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			// Runs on the calling thread, so main stays inside run for as long as the socket
			// server serves, with or without the CORBA thread.
			run_socket_server(depots, lServer, chordServer);
		} catch (Exception e1) {
			e1.printStackTrace();
		} 

	}

	public static void main(String[] args)
	{

		RunLserver runner=new RunLserver();
		// A false result covers help, bad arguments and a missing ior file; in those cases the
		// server is never started.
		if(runner.setUpFromCommandLine(args))
			runner.run();
	}
}
