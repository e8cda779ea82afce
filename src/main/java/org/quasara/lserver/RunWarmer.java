/*
 * Starts an lserver process. main parses command-line options into this object's fields and
 * applies the chosen log level. run() then picks a depot store (storcore-backed, or static with a
 * background watchdog thread) and starts either a CORBA server or a socket server. The socket path
 * picks a chord lookup or local-filesystem API backend and wires the API, transaction and
 * component factories together. It then initializes the global registry and scheduler, starts the
 * weaver task manager and serves on the configured port. Fields can also be set through the
 * five-argument constructor or the setters, but must be in place before run() reads them.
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
import org.quasara.core.LstoreTaskManagerImplementationFactory;
import org.quasara.core.SimpleLookupApiFactory;
import org.quasara.debug.LocalFsBasicApiFactory;
import org.quasara.erasure.WeaverTaskManager;
import org.quasara.exception.LogLevelNotSupported;
import org.quasara.lserver.taskManager.FIleSystemCatalogCreator;
import org.quasara.lserver.taskManager.LstoreScheduler;
import org.quasara.lserver.taskManager.SchedulableTask;
import org.quasara.lserver.taskManager.TaskScheduler;
import org.quasara.net.TransactionFactory;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.LstoreFileSystem;
import org.quasara.util.OptionParser;
import org.quasara.util.PersistentList;
import org.omg.CORBA.UserException;

public class RunWarmer implements Runnable
{
	/**
	 * Namespace backend; only chord selects the lookup-based API in run_socket_server.
	 */
	private enum ApiStrategy
	{
		chord,
		localFile
	}
	private final String DEFAULT_WARMER_HOST = "localhost";
	private final String DEFAULT_CHORD_HOST = "localhost";
	private final String DEFAULT_STORCORE_HOST = "localhost";
	private final String DEFAULT_STORCORE_VOLUME = "";

	private String host = DEFAULT_WARMER_HOST;
	private int port = LStoreSettings.TASK_MANAGER_PORT;

	private String chordHost = DEFAULT_CHORD_HOST;
	private int chordPort = 3910;

	private String storcoreHost = DEFAULT_STORCORE_HOST;

	private String storecoreVolume =  DEFAULT_STORCORE_VOLUME;
	private String localFSRoot = DEFAULT_LOCAL_DIR;
	
	/**
	 * Defaults to true, and only the five-argument constructor (given a null or empty storcore
	 * host) or setUseStorcore turn it off; when off, run() uses a static depot store plus a
	 * watchdog thread instead of contacting the storcore host.
	 */
	private boolean useStorcore = true;
	
	private boolean runCorba = false;

	/**
	 * Set only by the command-line parser and left null otherwise; any value other than chord,
	 * null included, selects the local file backend.
	 */
	private ApiStrategy apiStrategy;
	
	/**
	 * Passed as the only element of the argument array given to RuntimeOptions.createInstance
	 * before the CORBA server is built.
	 */
	public String iorCorbaOption = null;
	
	/**
	 * Filled by parseFileSystemRoot, which falls back to "lstore" when the option is absent; it
	 * stays null when the object is set up through a constructor instead, and run() hands it to
	 * LstoreFileSystem before anything else.
	 */
	private String fileSystemRoot;
	
	public String getFileSystemRoot()
	{
		return fileSystemRoot;
	}
	
	/**
	 * Starts at TRACE; parseVerbosity may replace it based on the -v count, and
	 * setUpFromCommandLine applies whatever value it holds after parsing.
	 */
	public Log.Level logLevel = Log.Level.TRACE;
	
	/**
	 * Interval in milliseconds (15 seconds) handed to the depot watchdog thread.
	 */
	private final static long DEPOT_PING_FREQUENCY = 15000;
	
	public static final String DEFAULT_LOCAL_DIR = "/var/lstore/lstore_fs";
	
	/**
	 * A null or empty storcoreHost disables storcore and keeps the default host; apiStrategy and
	 * fileSystemRoot are not set here.
	 */
	public RunWarmer(String ownHost, int ownPort, String chordHost, int chordPort, String storcoreHost)
	{
		this.host=ownHost;
		this.port=ownPort;
		this.chordHost=chordHost;
		this.chordPort = chordPort;
		if(storcoreHost == null || storcoreHost.equals(""))
		{
			this.useStorcore=false;
		}
		else
		{
			this.storcoreHost=storcoreHost;
		}
	}
	
	public RunWarmer()
	{}
	
		/**
		 * Parsing must come before Log.setLogLevel so a -v count takes effect, and the level is
		 * applied even when parsing fails or help is shown. Returns false for help or bad
		 * arguments, which stops main from calling run().
		 */
		public boolean setUpFromCommandLine(String[] args)
		{
			WarmerOptions opts = new WarmerOptions();
			boolean res = opts.parseCmdLineArguments(args);
			
			try {
				Log.setLogLevel(logLevel);
			} catch (LogLevelNotSupported e) {
				e.printStackTrace();
			}
			return res;
		}
	
		/**
		 * RuntimeOptions is created from the IOR option before the CorbaServer is constructed;
		 * this server always uses a chord lookup API, whatever apiStrategy holds.
		 */
		private void run_corba_server(DepotStore depots, InetSocketAddress myaddress, InetSocketAddress chordServer) throws UserException , Exception
		{
			String[] arg = new String[1];
			arg[0]=iorCorbaOption;
			RuntimeOptions.createInstance(arg);
			CorbaServer cs = new CorbaServer( myaddress, depots, new SimpleLookupApiFactory(chordServer));
			cs.serve();
		}
	
		private void run_socket_server(DepotStore depots, InetSocketAddress myaddress, InetSocketAddress chordServer)  
		{
			ApiFactory apiFactory;
			if(apiStrategy==ApiStrategy.chord)
			{
				Log.trace("using chord-based backend");
				apiFactory = new 
				ApiFactoryImplementation(new LookupBasicApiFactory(chordServer));
			}
			else
			{
				Log.trace("using file-based backend");
				apiFactory = new 
				ApiFactoryImplementation(new LocalFsBasicApiFactory(localFSRoot));
			}
			
			// The same apiFactory goes into both the transaction factory and the component
			// factory, so request handling and registered components share one backend.
			TransactionFactory transactionFactory =
				new LstoreTaskManagerImplementationFactory(depots,  
													  myaddress, 
													  storecoreVolume, 
													  apiFactory);
			
			LserverComponentFactory componentFactory = new SimpleLserverComponentFactory(apiFactory,  
													  									  transactionFactory);
						
			LServer ls = new LServer(transactionFactory);		
			
			try
			{
				// The registry and scheduler are set up and the weaver task manager is started
				// before the server listens; any exception from these steps is logged as fatal and
				// the method returns.
				setUpTaskManager(componentFactory);
				WeaverTaskManager.startWeaverTaskManager();
				ls.serve(port);
			}
			catch (Exception e) 
			{
				Log.fatal("lserver has died: "+ host + ":" + port);
				e.printStackTrace();
			}
		
		}
		
		/**
		 * Tasks are kept in a PersistentList under a fixed path and run on the scheduler's default
		 * number of background threads. The registry receives the component factory and scheduler
		 * before the first task is scheduled. The weekly period is 24*60*60*7*1000 = 604,800,000
		 * ms, which fits in an int (limit 2,147,483,647).
		 */
		private void setUpTaskManager(LserverComponentFactory componentFactory) throws Exception
		{
			LstoreScheduler scheduler = new LstoreScheduler(new TaskScheduler(new PersistentList("/var/lstore/lists")), LstoreScheduler.DEFAULT_BG_THREADS);
			GlobalRegistry.getRegistry().initializeRegistry(componentFactory, scheduler);
			
			// catalog task repeats weekly
			scheduler.getScheduler().scheduleTask(new SchedulableTask(new FIleSystemCatalogCreator(""), 1, 24*60*60*7*1000,true,"FileSystemCatalogCreator task"));
			
		}
	
		@Override
		public void run() 
		{
			Log.info( "Starting lserver on port " + port);
			
			try 
			{
				// The file system root is set before any depot store or server is built.
				LstoreFileSystem.setFileSystem(this.getFileSystemRoot());
				DepotStore depots ;
				// A storcore-backed store gets no watchdog; only the static store gets a
				// DepotQueryThread started with DEPOT_PING_FREQUENCY.
				if(useStorcore)
				{
					depots= new DepotStoreStorCore(storcoreHost);
				}
				else
				{
					depots = new DepotStoreStatic();
					runDepotWatchdog(DEPOT_PING_FREQUENCY,depots);
					
				}
				
				// Both addresses use the host and port fields as they stand after parsing or
				// setters; InetSocketAddress tries to resolve each hostname when constructed.
				InetSocketAddress chordServer = new InetSocketAddress(chordHost,chordPort);
				
				InetSocketAddress lServer = 
					new InetSocketAddress(host , port);
				
				// Exceptions from the CORBA path are printed, and run then returns.
				if(runCorba)
				{
					try 
					{
						run_corba_server(depots, lServer, chordServer);
					} 
					catch (UserException e) 
					{
						e.printStackTrace();
					}
					catch( Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					run_socket_server(depots,lServer , chordServer );
				}
				
				
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
		}
		
		private void runDepotWatchdog(long interval_in_milliseconds,
				DepotStore depots) 
		{
			// The watchdog gets its own thread, started here, so run() goes on to server setup
			// without waiting.
			Thread depotListWatchdog = new Thread(new DepotQueryThread(interval_in_milliseconds,depots));
			
			depotListWatchdog.start();
		}
		
		/**
		 * run() executes on the calling thread, and only after the options parse successfully.
		 */
		public static void main (String[]  args)
		{
			RunWarmer  runner = new RunWarmer();
			if(runner.setUpFromCommandLine(args))
				{
					runner.run();
				}
		}
		
		////////////////////////////////////////////////////////////
		/// Warmer Options
		////////////////////////////////////////////////////////////
		
		/** 
		 * 
		 * Options for RunWarmer
		 *
		 */
		private class WarmerOptions extends OptionParser
		{
			private final String initialHelpMessage =  
				new String("Usage: org.quasara.lserver.RunWarmer -operation-modes [-options]" +
					"\tWhere -operation-modes are:" + 
					System.getProperty("line.separator") +
					System.getProperty("line.separator") +
					"General Options (default vaules shown in square brackets): " + 
					System.getProperty("line.separator"));
			
			/**
			 * The usage header is registered at construction, before any option is added.
			 */
			WarmerOptions()
			{
				setUpHelp(initialHelpMessage);
			}
			
			@Override
			public boolean parseCmdLineArguments(String[] args)
			{
				// Each call builds a fresh parser and registers the options; as an inner class,
				// WarmerOptions writes its results straight into the enclosing RunWarmer's fields.
				CmdLineParser parser = new CmdLineParser();
				
				CmdLineParser.Option help = addOption( parser, "help", 
							"This message", 
							OptionParser.OptionType.booleanType);
				
				CmdLineParser.Option localFSnamespace = addOption(parser, "localFs-namespace", 
									"Uses a namespace on a local filesystem. This option is good mainly for debugging, since it stores all the exnodes on the local disk. By default, the lserver wants to use a distributed hash table (Chord)" , 
									OptionParser.OptionType.booleanType);
				
				addHelpText("options are:");
				CmdLineParser.Option chordOption =
					addOption(parser, "chord-server",
							 "address of a chord server in the form of "+
							 "host.name:port [localhost:3910].",
							  OptionParser.OptionType.stringType);
				
				CmdLineParser.Option localFsRootDir = addOption( parser, "localFs-root", 
						"where to store the local namespace. This option is only used when storing the namespace in the local filesystem [/var/lstore/lstore_fs].", 
						OptionParser.OptionType.stringType);

				CmdLineParser.Option mySelf =
					addOption(parser, "my-name",
							 "hostname:port this warmer will be listening for requests"+
							 "requests ["+DEFAULT_WARMER_HOST+
							 ":" + LStoreSettings.TASK_MANAGER_PORT + "].",
							  OptionParser.OptionType.stringType);
				
				CmdLineParser.Option storcoreOption = addOption( parser, "storcore-server",
										"hostname where the storcore server can be contacted " + 
										"to get depot information [localhost]. This option is mutually exclusive with the ldepot option",
										OptionParser.OptionType.stringType);
				
				CmdLineParser.Option filesystemroot = addOption( parser,"filesystem-root-offset",
										"The virtual directory name to use as root", 
										OptionParser.OptionType.stringType);
				
				CmdLineParser.Option verbosity = addOptions( parser, 'v' , "verbose" ,  
											   "Set verbosity of debugging information, from -v to -vvv", 
											   OptionParser.OptionType.booleanType);
				
				try 
				{
					// An unknown or malformed option prints the usage text and returns false
					// before any field is changed.
					parser.parse(args);
				}
				catch ( CmdLineParser.OptionException e )
				{
					e.printStackTrace();
					usage();
					return false;
				}
				
				// Short-circuit order matters: help is checked first, so -help returns false
				// without reading the other options. The first failing check stops the rest, and
				// filesystem root and verbosity are read only when all checks pass.
				if(parseHelp(parser, help) || 
					!parseMySelf(parser, mySelf) ||
					!parseNamespaceStrategyr(parser, localFSnamespace ,chordOption, localFsRootDir) ||
					!parseStorcoreServer(parser,storcoreOption))
				{
					return false;
				}
				
				parseFileSystemRoot(parser,filesystemroot);
				parseVerbosity( parser, verbosity);
				return true;
			}

			private void parseVerbosity(CmdLineParser parser, CmdLineParser.Option verbosity) 
			{
				// The vector size maps 0 to ERROR, 1 (-v) to WARN, 2 (-vv) to DEBUG and 3 or more
				// to ALL; a null result leaves logLevel unchanged.
				@SuppressWarnings("unchecked")
				Vector<Boolean>  v =(Vector<Boolean> ) parser.getOptionValues( verbosity);
				if(v!=null)
				{
					switch(v.size())
					{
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
						break;
					}
				}
			}

			private void parseFileSystemRoot(CmdLineParser parser, CmdLineParser.Option filesystemroot) 
			{
				fileSystemRoot = (String)parser.getOptionValue( filesystemroot );
				if(fileSystemRoot==null)fileSystemRoot="lstore"; 
			}

			private boolean parseStorcoreServer( CmdLineParser parser, CmdLineParser.Option storcoreOption )
			{
				// Only overrides the host: it never disables storcore and never fails, so this
				// check always passes.
				String storcoreS = (String) parser.getOptionValue(storcoreOption);
				if(storcoreS!=null)
				{
					storcoreHost = storcoreS;
				}
				return true;
			}

			private boolean parseNamespaceStrategyr( CmdLineParser parser, CmdLineParser.Option strategy,
													 CmdLineParser.Option chord,
													 CmdLineParser.Option fsroot)
			{
				// With -localFs-namespace set, only -localFs-root is read and -chord-server is
				// ignored; otherwise the reverse holds and the backend is chord.
				Boolean isLocal = (Boolean) parser.getOptionValue(strategy);
				if(isLocal!=null && isLocal)
				{
					apiStrategy = ApiStrategy.localFile;
					String fsr = (String)parser.getOptionValue(fsroot);
					if(fsr!=null)localFSRoot=fsr;
				}
				else
				{
					apiStrategy = ApiStrategy.chord;
					String self = (String) parser.getOptionValue(chord);
					if(self!=null)
					{
						try
						{
							// The value must split on ':' into exactly two parts with a numeric
							// port. For example, "dht1:3910" gives host dht1 and port 3910, while
							// "dht1" or "dht1:x" logs an error, prints usage and fails.
							String[] args=self.split(":");
							if(args.length!=2)throw new Exception();
							chordHost = args[0];
							chordPort = Integer.parseInt(args[1]);  
						}
						catch (Exception e) 
						{
							Log.error("Invalid server specification. "+ self );
							usage();
							return false;
						}
					}
				}
				return true;
			}

			private boolean parseMySelf( CmdLineParser parser, CmdLineParser.Option mySelf)
			{
				String self = (String) parser.getOptionValue(mySelf);
				if(self!=null)
				{
					try
					{
						// Same host:port rule as the chord option: "node:6714" sets host node and
						// port 6714, while a missing colon, an extra colon or a non-numeric port
						// fails. A bad port fails only after host has already been overwritten.
						String[] args=self.split(":");
						if(args.length!=2)throw new Exception();
						host = args[0];
						port = Integer.parseInt(args[1]);  
					}
					catch (Exception e) 
					{
						Log.error("Invalid server specification. "+ self );
						usage();
						return false;
					}
				}
				return true;
			}

			private boolean parseHelp( CmdLineParser parser, CmdLineParser.Option help)
			{
				// Returning true means stop: the caller treats it as a request to exit after
				// printing usage.
				if(parser.getOptionValue(help)!=null)
				{
					usage();
					return true;
				}
				return false;
			}
		}
		
	public String getChordHost() {
		return chordHost;
	}

	/**
	 * Setters only change fields, and take effect when run() next reads them.
	 */
	public void setChordHost(String chordHost) {
		this.chordHost = chordHost;
	}

	public int getChordPort() {
		return chordPort;
	}

	public void setChordPort(int chordPort) {
		this.chordPort = chordPort;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStorcoreHost() {
		return storcoreHost;
	}

	/**
	 * Unlike the five-argument constructor, setting a host here does not change useStorcore;
	 * setUseStorcore controls that.
	 */
	public void setStorcoreHost(String storcoreHost) {
		this.storcoreHost = storcoreHost;
	}

	public boolean isUseStorcore() {
		return useStorcore;
	}

	/**
	 * When false, run() builds a static depot store and starts its watchdog thread.
	 */
	public void setUseStorcore(boolean useStorcore) {
		this.useStorcore = useStorcore;
	}
}
