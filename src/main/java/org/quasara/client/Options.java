/*
 * Turns the client's command-line arguments into fields that the rest of the client reads through
 * getters. The argument constructor calls parseCmdLineArguments. That method registers every
 * option on a jargs CmdLineParser, parses the arguments, then runs a fixed sequence of small
 * handler methods, each reading one or a few options and writing fields of this object. Several
 * handlers write the same command, userName, poa and userAttribute fields, so when more than one
 * such option is given the handler that runs last wins. The remaining non-option arguments become
 * the source list and the destination, and the boolean returned by parsing is kept for shouldRun.
 */
package org.quasara.client;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.Option;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.naming.CannotProceedException;

import org.quasara.util.Display;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.OptionParser;
import org.quasara.util.Password;

/**
 * Parses the command options for the client.
 */
public class Options extends OptionParser {

	/**
	 * Enum that lists all the possible actions of the client
	 */
	public static enum Mode {
		/**
		 * Each constant except copy is chosen by exactly one handler in parseCmdLineArguments;
		 * copy is only the starting value, kept when no command option matches.
		 */
		copy, rename, augment, trim, list, stat, mkdir, depotList, login, logout, add_user, 
		remove_user, change_pwd, chmod, exnode_info, format, rm, download_from_exnode, upload_from_exnode,
		add_file, remove_file, add_permission, remove_permission, add_user_attribute, remove_user_attribute,
		add_protected_object_attribute, remove_protected_object_attribute, add_user_attribute_list,
		remove_user_attribute_list
	};
	/**
	 * Holds the result of the latest getPassword call; it is recomputed and overwritten on every
	 * call, never read back.
	 */
	private String passwordCache = null;

	/**
	 * One mebibyte, 1024 * 1024 = 1,048,576 bytes, used as the default for both the transfer block
	 * size and the cache block size.
	 */
	public static final Integer DEFAULT_BLOCK_SIZE = new Integer(1024 * 1024);
	public static final int DEFAULT_NUMBER_OF_THREADS = 8;
	public static final int DEFAULT_DEPOTS_NEEDED = 1;
	public static final int DEFAULT_REDUNDANCY = 0;
	public static final int DEFAULT_RETRIES = 0;
	/**
	 * Log level kept when neither --debug-level nor a usable verbosity count changes it.
	 */
	public static final Log.Level DEFAULT_LEVEL = Log.Level.FATAL;
	public static final Mode DEFAULT_MODE = Mode.copy;
	/**
	 * Configuration file chosen by processRemainingArgs when --config-file is absent.
	 */
	public static final String DEFAULT_LSTORE_CFG = "/etc/lstore.cfg";
	private final String homeDirectory = System.getProperty("user.home");
	private Mode command = DEFAULT_MODE;
	private Log.Level logLevel = DEFAULT_LEVEL;
	private String loginid;
	private String userPassword;
	private String operation;
	private String poa;
	private String userAttribute;
	private String userName;
	private String oldPwd;
	private String newPwd;
	private String fileName;
	private boolean recursive = false;
	/**
	 * Starts true and only changes when --use-capabilities is present, in which case it takes that
	 * option's Boolean value.
	 */
	private boolean useCapabilites = true;
	private int redundancyLevel = DEFAULT_REDUNDANCY;
	private int redundancyDepots = DEFAULT_DEPOTS_NEEDED;
	/**
	 * Filled by processRemainingArgs with every non-option argument except the last; it starts
	 * empty for each instance.
	 */
	private List<FileSpecifier> source = new LinkedList<FileSpecifier>();
	/**
	 * The last non-option argument; stays null until processRemainingArgs or setDestination
	 * assigns it.
	 */
	private FileSpecifier destination;
	private boolean overwrite = false;
	private boolean showAll = false;
	private int number_of_threads = DEFAULT_NUMBER_OF_THREADS;
	/**
	 * Storage reservation time in seconds; the default 86400 * 60 is 5,184,000 seconds, which is
	 * 60 days, and --duration replaces it with its hour count times 3600.
	 */
	private int duration = 86400 * 60;
	/**
	 * Starts as an empty string but is overwritten with the --uri value, which is null when the
	 * option is absent.
	 */
	private String URI = "";
	private String dstLun;
	private String srcLun;
	private boolean nullLocalFile = false;
	/**
	 * Upload block size in bytes; --block-size is given in kilobytes and multiplied by 1024, so
	 * 512 becomes 524,288.
	 */
	private int blockSize = DEFAULT_BLOCK_SIZE;
	private boolean showexnode;
	private boolean usePersistentIBPConnections = false;
	private boolean smartBlockSize = false;
	/**
	 * Set only at the end of processRemainingArgs, so it stays null when parsing stops earlier.
	 */
	private File configFile;
	private String bootStrapPrivateKeyLocation;
	private String bootStrapPrivateKeyPasskey;
	private int parallelProcesses = 1;
	/**
	 * Cache block size in bytes; it has no initializer and is assigned only during parsing, so an
	 * instance built with the no-argument constructor reports 0.
	 */
	private int cacheBlockSize;
	private int retries = DEFAULT_RETRIES;
	/**
	 * Header text handed to setUpHelp by both constructors, ahead of the option descriptions.
	 */
	private final String initialHelpMessage =
			"Usage: java edu.vanderbilt.accre.lstore.client.Lstcp [-options] [source] [destination]"
					+ System.getProperty("line.separator")
					+ System.getProperty("line.separator")
					+ "\tWHERE [source] INCLUDES:" + System.getProperty("line.separator")
					+ "\tFor Upload: /Your folder or individual file names like test1.txt test2.txt and so on, if a user name is not specified through --login-id, the default username is assumed" + System.getProperty("line.separator")
					+ "\tFor Third Party Transfers: remotehostname:[port]/Your folder or individual file names " + System.getProperty("line.separator")
					+ "\tlike test1.txt test2.txt and so on." + System.getProperty("line.separator") + System.getProperty("line.separator")
					+ "\tFor Download: remoteServerHostname:[port]/home/username/" + System.getProperty("line.separator")
					+ "\tWHERE [destination] INCLUDES: " + System.getProperty("line.separator")
					+ "\tFor Upload: remoteServerHostname:/home/username/ " + System.getProperty("line.separator")
					+ "\tFor Download:/Your folder or individual file names " + System.getProperty("line.separator")
					+ "\tlike test1.txt test2.txt and so on, if a user name is not specified through --login-id, the default username is assumed " + System.getProperty("line.separator")
					+ "\tWhere [-options] include:" + System.getProperty("line.separator") + System.getProperty("line.separator")
					+ "General Options: " + System.getProperty("line.separator");
	private boolean useCorba = false;
	/**
	 * Path of the naming service reference file; setCorbaParser always assigns it during parsing,
	 * with a fixed default when --corba-config is absent.
	 */
	private String corbaNsFile;
	/**
	 * Result of parsing; stays false when parsing stops early for help, version, a parse error, no
	 * file arguments, or an exception.
	 */
	private boolean shouldrun;
        /**
         * Set only by --do-summary; summaryDestination stays null unless --summary-output is also
         * given, and the option text says the summary then goes to standard output.
         */
        private boolean setSummary;
        private String summaryDestination;
        
        public boolean needsSumary(){
            return setSummary;
        }
        
        public String getSummaryDestination(){
            return summaryDestination;
        }
        
	/**
	 * Callers should check this before using the parsed values, because a false result means the
	 * argument list was not fully processed.
	 */
	public boolean shouldRun() {
		return shouldrun;
	}

	/**
	 * Parses immediately; any exception thrown while parsing is printed and swallowed, leaving
	 * shouldrun false rather than failing construction.
	 */
	public Options(final String[] args) {
		super();
		setUpHelp(initialHelpMessage);

		try {
			shouldrun = parseCmdLineArguments(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its default and shouldrun false; because nothing is parsed, sources
	 * and destination have to be supplied through setSources and setDestination.
	 */
	public Options() {
		super();
		setUpHelp(initialHelpMessage);
	}

	public int getNumberOfThreads() {
		return number_of_threads;
	}

	/**
	 * Returns bytes, not the kilobyte figure given on the command line.
	 */
	public int getTransferSize() {
		return blockSize;
	}

	/**
	 * Returns seconds, even though --duration is given in hours.
	 */
	public int getDuration() {
		return duration;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}

	public boolean getRecursive() {
		return recursive;
	}

	public boolean getOverwrite() {
		return overwrite;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show through to this object.
	 */
	public List<FileSpecifier> getSources() {
		return source;
	}

	public FileSpecifier getDestination() {
		return destination;
	}

	public Mode getCommand() {
		return command;
	}

	public String getLoginId() {
		return loginid;
	}

	/**
	 * Reads the password from the lstore.password system property, falling back to a fixed
	 * default, and returns it hashed by Password.getMD5hashPassword; no command-line option feeds
	 * this value.
	 */
	public String getPassword() {
		passwordCache = Password.getMD5hashPassword(System.getProperty("lstore.password", "changeme"));
		return passwordCache;
	}

	/**
	 * Overridable hook called while options are registered; here it adds no option, which is why
	 * getPassword reads a system property instead.
	 */
	protected void setUpPasswordOption(final CmdLineParser parser) {
		// nothing to do
	}

	/**
	 * Overridable hook called right after login handling; here it reads nothing.
	 */
	protected void parsePassword(final CmdLineParser parser) {
		// nothing to do
	}

	/**
	 * Looks only at the first network interface the platform enumerates and walks its addresses,
	 * keeping the last one seen. It returns null if that interface has no addresses or if
	 * enumeration fails with a SocketException, which is printed.
	 */
	public static String getIpAddress() {
		Enumeration<NetworkInterface> ifaces = null;
		NetworkInterface iface = null;
		String ipAddress = null;
		try {
			ifaces = NetworkInterface.getNetworkInterfaces();
			// First interface in enumeration order; no other interface is examined.
			iface = ifaces.nextElement();
			InetAddress ia = null;
			{
				final Enumeration<InetAddress> ips = iface.getInetAddresses();
				while (ips.hasMoreElements()) {
					ia = ips.nextElement();
					// Each iteration overwrites ipAddress, so the interface's final address is the
					// one returned.
					ipAddress = ia.getHostAddress();
				}
			}
			return ipAddress;
		} catch (final SocketException e) {
			e.printStackTrace();
		}
		return ipAddress;
	}

	public String getUri() {
		return URI;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Holds the hash of --user_pwd computed in addUserParser, not the plain text.
	 */
	public String getUserPwd() {
		return userPassword;
	}

	/**
	 * Hashed value of --old_pwd, set only when --change_pwd is given.
	 */
	public String getOldPwd() {
		return oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Puts the home directory, command and recursive flag on separate lines, then appends each
	 * source and the destination with no separator; it calls toString on the destination, so a
	 * destination must be set first.
	 */
	@Override
	public String toString() {
		String result = getHomeDirectory() + "\n" + getCommand() + "\n"
				+ getRecursive() + "\n";
		for (final FileSpecifier f : getSources()) {
			result += f.toString();
		}
		result += getDestination().toString();
		return result;
	}

	/**
	 * Order matters throughout. Options are registered, then parsed, then handled in a fixed
	 * sequence in which later command handlers overwrite the mode set by earlier ones: --ls with
	 * --stat yields stat, and --mkdir with --rm yields rm. --get-exnode is handled after all the
	 * others, so it overrides every other command. Returns false for a parse error, --help,
	 * --version or no file arguments.
	 */
	@Override
	public boolean parseCmdLineArguments(final String[] args) {
		final CmdLineParser parser = new CmdLineParser();
		final CmdLineParser.Option help = addOption(parser, "help", "This message",
				OptionParser.OptionType.booleanType);
		final CmdLineParser.Option showSettings = addOption(parser, "show-settings",
				"Show some configuration data", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option version = addOption(parser, "version",
				"Show program version", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option recursive = addOption(parser, "recursive", "for recursive transfer of a folder", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option overwriteOption = addOption(parser, "force-overwrite", "Force overwrite when copying files.", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option processes = addOption(parser, "process-count",
				"Number of threads to use for a parallel processing of files", OptionParser.OptionType.integerType);
		final CmdLineParser.Option threads = addOption(parser, "thread-count", "Number of threads to use for a single file upload or download", OptionParser.OptionType.integerType);
		final CmdLineParser.Option duration = addOption(parser, "duration", "Time in hours to reserve storage",
				OptionParser.OptionType.integerType);
		final CmdLineParser.Option ls_command = addOption(parser, "ls", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option stat_command = addOption(parser, "stat", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option mkdir_command = addOption(parser, "mkdir", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option rm_command = addOption(parser, "rm", "delete", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option rename_command = addOption(parser, "rename", "rename a remote file", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option dlist_command = addOption(parser, "depot-list",
				"list the registered (and working) depots", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option download_fromExnode_command = addOption(parser, "download-from-exnode",
				"Download a file when all you have is an exnode (This allows you to use the lstore client as a simple lors client). The command is --download-from-exnode exnode_file_name name_for_the_file_you_want_to_download ",
				OptionParser.OptionType.booleanType);
		final CmdLineParser.Option upload_fromExnode_command = addOption(parser, "upload-from-exnode", "upload an existing exnode to lstore. The command is --upload-from-exnode exnode_file_name lstore_file_name",
				OptionParser.OptionType.booleanType);
		final CmdLineParser.Option augment_command = addOption(parser, "augment",
				"replicate a file data in a different set of depots (specify de depot set using --lun-id)", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option trim_command = addOption(parser, "trim", "remove replicas from a file", OptionParser.OptionType.booleanType);
		// Value is in kilobytes and is ignored when --smart-block-size is also present.
		final CmdLineParser.Option bSize = addOption(parser, "block-size", "sets the block size (in KB) for uploads", OptionParser.OptionType.integerType);
		final CmdLineParser.Option smart_block_size_selection = addOption(parser, "smart-block-size", "allows the block size to be set automatically based on transfer size. This options overrides --block-size", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option cBSize = addOption(parser, "cache-block-size",
				"sets the cache block size (in KB) for uploads", OptionParser.OptionType.integerType);
		final CmdLineParser.Option retryOption = addOption(parser, "retries", "indicates how many times we retry failed transfers. Default is 0", OptionParser.OptionType.integerType);
		final CmdLineParser.Option maxBufferSize = addOption(parser, "set-max-buffer-size", "", OptionParser.OptionType.integerType);
		final CmdLineParser.Option debugLevel = addOption(parser, "debug-level",
				"Set debugging information. From 0 (no debugging) to 7.", OptionParser.OptionType.integerType);
		final CmdLineParser.Option verbosity = addOptions(parser, 'v', "verbose",
				"Set verbosity of debugging information, from -v to -vvv", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option logout_command = addOption(parser, "logout",
				"logout of server", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option login_key = addOption(parser, "login",
				"This command is used to login.\n\t\t\tIf you are not the default user then everytime you have to use --login-id with  the login id you wish to use.",
				OptionParser.OptionType.booleanType);
		final CmdLineParser.Option loginId = addOption(parser, "login-id", "specify your login id",
				OptionParser.OptionType.stringType);

		// Hook for a subclass to register its password option here, so that option is parsed
		// together with the rest.
		setUpPasswordOption(parser);
		final CmdLineParser.Option srcLunId = addOption(parser, "source-lun-id",
				"When adding replicas (augmenting), specify the virtual LUN where you want your data copied from. Any available depots will be used if you don't specify anything",
				OptionParser.OptionType.stringType);
		final CmdLineParser.Option destLunId = addOption(parser, "lun-id",
				"specify the virtual LUN where you want your data stored. The default set of depots will be used if you don't specify anything",
				OptionParser.OptionType.stringType);
		final CmdLineParser.Option uri_key = addOption(parser, "uri",
				"Server address (Reserved for future use. It doesn't have any effect for now)", OptionParser.OptionType.stringType);
		final CmdLineParser.Option add_user = addOption(parser, "add_user",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option user_password = addOption(parser, "user_pwd",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option remove_user = addOption(parser, "remove_user",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option change_pwd = addOption(parser, "change_pwd",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option old_pwd = addOption(parser, "old_pwd",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option new_pwd = addOption(parser, "new_pwd",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option lacsChmod = addOption(parser, "lacs_chmod",
				"", OptionParser.OptionType.stringType);
		final CmdLineParser.Option capabilities = addOption(parser, "use-capabilities", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option corba = addOption(parser, "use-corba", "Use a corba server", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option corbaConfig = addOption(parser, "corba-config", "The full path to NS_Ref",
				OptionParser.OptionType.stringType);
		final CmdLineParser.Option showAll_option = addOption(parser, "show-all",
				"Wether or not show hidden files (files whose name starts with a dot)", OptionParser.OptionType.booleanType);
		// Takes a single string of the form level,depots, which setRedundancyParser splits on the
		// comma.
		final CmdLineParser.Option redundancy = addOption(parser, "redundancy-level",
				"level,depots to indicate what kind of weaver encoding to use", OptionParser.OptionType.stringType);
		final CmdLineParser.Option showExnode = addOption(parser, "show-exnode",
				"display the exnode (if another operation resulted in an exnode being retrieved)", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option getExnode = addOption(parser, "get-exnode",
				"retrieve the specified exnodes and show parity information", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option configFile = addOption(parser, "config-file", "Specify location of client configuration file.",
				OptionParser.OptionType.stringType);
		final CmdLineParser.Option isFormat = addOption(parser, "format-filesystem",
				"initialize a new file system using the options stored in the server. You need to provide the location of a valid private key to authenticate yourself",
				OptionParser.OptionType.booleanType);
		final CmdLineParser.Option setPersistentConnections = addOption(parser, "persistent-connections",
				"reuse connections between the client and depots. It should provide a performace boost, but not all depots work well with this option.",
				OptionParser.OptionType.booleanType);

		final CmdLineParser.Option addPermission = addOption(parser, "add_permission", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option addFile = addOption(parser, "add_file", "--file_name <File Namer> --poa <protected object attribute> adds file", OptionParser.OptionType.stringType);
		final CmdLineParser.Option addUserAttribute = addOption(parser, "add_user_attribute", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option addUserAttributeList = addOption(parser, "add_user_attribute_list", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option addProtectedObjectAttribute = addOption(parser, "add_protected_object_attribute", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option removePermission = addOption(parser, "remove_permission", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option removeFile = addOption(parser, "remove_file", "", OptionParser.OptionType.stringType);
		final CmdLineParser.Option removeUserAttribute = addOption(parser, "remove_user_attribute", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option removeUserAttributeList = addOption(parser, "remove_user_attribute_list", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option removeProtectedObjectAttribute = addOption(parser, "remove_protected_object_attribute", "", OptionParser.OptionType.booleanType);
		final CmdLineParser.Option operationType = addOption(parser, "operation", "", OptionParser.OptionType.stringType);
		final CmdLineParser.Option poa = addOption(parser, "poa", "", OptionParser.OptionType.stringType);
		final CmdLineParser.Option userAttribute = addOption(parser, "user_attribute", "", OptionParser.OptionType.stringType);
		final CmdLineParser.Option fileName = addOption(parser, "file_name", "", OptionParser.OptionType.stringType);
		final CmdLineParser.Option userName = addOption(parser, "user", "", OptionParser.OptionType.stringType);

		final CmdLineParser.Option rootKeyLocation = addOption(parser, "root-private-key-location", "file containing the key that identifies the root user", OptionParser.OptionType.stringType);
		final CmdLineParser.Option rootKeyPassword = addOption(parser, "root-private-key-password", "password to unlock private key", OptionParser.OptionType.stringType);
		final CmdLineParser.Option visualization_reporter = addOption(parser, "visualization-reporter", "Enable the client visualization reporting tools (lorsview or lstoreview)", OptionParser.OptionType.stringType);
		final CmdLineParser.Option visualization_host = addOption(parser, "visualization-host", "Where to report visualization data (default: localhost)", OptionParser.OptionType.stringType);
		final CmdLineParser.Option visualization_port = addOption(parser, "visualization-port", "Where to report visualization data (default: 5240)", OptionParser.OptionType.integerType);
                final CmdLineParser.Option generateSummary =  addOption(parser, "do-summary", "Generate a final summary of all the operations performed", OptionParser.OptionType.booleanType);
                final CmdLineParser.Option LocalNullOption =  addOption(parser, "local-null-file", "make the local file operation behave like the local file is /dev/null. This is useful only for network speed testing", OptionParser.OptionType.booleanType);
                final CmdLineParser.Option summaryOutput =  addOption(parser, "summary-output", "where to store the summary. If this option is not specified, the summary will go to the standard output", OptionParser.OptionType.stringType);
		try {
			// A malformed or unknown option prints the stack trace and the usage text and returns
			// false before any handler runs.
			parser.parse(args);
		} catch (final CmdLineParser.OptionException e) {
			e.printStackTrace();
			usage();
			return false;
		}

		// login-id and uri are read before the help check, so they are stored even when help is
		// shown.
		loginid = (String) parser.getOptionValue(loginId);
		URI = (String) parser.getOptionValue(uri_key);

		if (helpMsg(parser, help)) {
			return false;
		}

		// --show-settings prints the settings but does not stop parsing.
		settingsMsg(parser, showSettings);

		// Falls back to the system user name; this has to happen before processRemainingArgs,
		// which passes getLoginId to FileSpecifierFactory for every path.
		if (loginid == null) {
			loginid = System.getProperty("user.name");
		}

		loginParser(parser, login_key);

		parsePassword(parser);

		localNullParser(parser, LocalNullOption);
                
		changePwdParser(parser, change_pwd, old_pwd, new_pwd);

		changePermissionParser(parser, lacsChmod, fileName);

		exnodeDownloadParser(parser, download_fromExnode_command);

		exnodeUploadParser(parser, upload_fromExnode_command);

		// userName is written by the change_pwd, add_user and remove_user handlers and later by
		// the user-attribute handlers, so when several of these options are present the last
		// handler's value is kept.
		addUserParser(parser, add_user, user_password, userName);

		removeUserParser(parser, remove_user);

		augmentFileParser(parser, augment_command);

		trimFileParser(parser, trim_command);

		renameFileParser(parser, rename_command);
		
		parseCacheBlockSize(parser, cBSize);

		logoutParser(parser, logout_command);

		lsParser(parser, ls_command);

		statParser(parser, stat_command);

		parseRetries(parser, retryOption);

		debugLevelParser(parser, debugLevel, verbosity);

		makeDirParser(parser, mkdir_command);

		removeDirParser(parser, rm_command);

		depotListParser(parser, dlist_command);
		
		showAllParser(parser, showAll_option);

		isFormatParser(parser, isFormat);
		
		// The poa field is written by the file, permission and protected-object-attribute handlers
		// in this order; a later handler replaces an earlier one's value.
		addFileProtectedObjectAttributeParser(parser, addFile , poa);
		
		removeFileProtectedObjectAttributeParser(parser, removeFile , poa);
		
		addPermissionParser(parser, addPermission , operationType ,poa,userAttribute);
		
		removePermissionParser(parser, removePermission , operationType ,poa,userAttribute);
		
		addUserAttributeParser(parser, addUserAttribute, userAttribute ,userName);
		
		removeUserAttributeParser(parser, removeUserAttribute, userAttribute ,userName);
		
		addProtectedObjectAttributeParser(parser, addProtectedObjectAttribute, poa);
		
		removerProtectedObjectAttributeParser(parser, removeProtectedObjectAttribute, poa);
		
		addUserAttributeToListParser(parser, addUserAttributeList, userAttribute);
		
		removeUserAttributeFromListParser(parser, removeUserAttributeList,userAttribute);
		

		// --version is checked only after the command handlers ran, so those fields are already
		// set even though parsing then returns false.
		if (getVersion(parser, version)) {
			return false;
		}

		setPersistentConnectionsParser(parser, setPersistentConnections);

		setRecursiveParser(parser, recursive);

		setOverwrite(parser, overwriteOption);

		setNumberOfThreadsParser(parser, threads);
		
		setNumberOfParallelProcesses(parser, processes);

		setDurationParser(parser, duration);

		setUseCapabilitiesParser(parser, capabilities);

		setUseCorbaParser(parser, corba);

		setCorbaParser(parser, corbaConfig);

		showExnodeParser(parser, showExnode);

		exnodeInfoParser(parser, getExnode);


		setDestLun(parser, destLunId);

		setSrcLun(parser, srcLunId);

		setRedundancyParser(parser, redundancy);

		// Always calls into the visualization factory; with no --visualization-reporter the null
		// reporter is installed.
		parse_visualization_settings(parser, visualization_reporter, visualization_host, visualization_port);
		
		// Writes a static setting, so its effect reaches every user of LStoreSettings in the
		// process.
		setMaxBufferSizeParser(parser, maxBufferSize);

		setBlockSizeParser(parser, bSize,smart_block_size_selection);

		setRootPrivateKeyInfo(parser, rootKeyLocation, rootKeyPassword);

                setSummaryOptions(parser,generateSummary,summaryOutput);
                
		// The final result depends only on whether at least one non-option argument remains.
		return processRemainingArgs(parser, configFile);

	}

	private void renameFileParser(CmdLineParser parser, Option rename_command) {
		if (parser.getOptionValue(rename_command) != null) {
			command = Mode.rename;
		}
		
	}

	/**
	 * Overrides DEFAULT_RETRIES only when --retries is given, storing the number as given.
	 */
	private void parseRetries(CmdLineParser parser, Option retryOption) {
		Integer rtr = (Integer) parser.getOptionValue(retryOption);
		if (rtr != null) {
			retries = rtr;
		}
		
	}

	/**
	 * --process-count sets how many files are handled in parallel, separate from --thread-count,
	 * which applies within one file; the default is 1.
	 */
	private void setNumberOfParallelProcesses(CmdLineParser parser, Option processes) {
		Integer nProcesses = (Integer) parser.getOptionValue(processes);
		if (nProcesses != null) {
			parallelProcesses = nProcesses;
		}
		
	}

	/**
	 * The option's presence alone sets the flag; its value is not read.
	 */
	private void localNullParser(CmdLineParser parser,Option localNullOption) {
		if (parser.getOptionValue(localNullOption) != null) {
			nullLocalFile = true;
		}
		
	}

	/**
	 * --summary-output is read only inside the --do-summary branch, so given on its own it has no
	 * effect.
	 */
	private void setSummaryOptions(CmdLineParser parser , Option generateSummary, Option summaryOutput) {
		if (parser.getOptionValue(generateSummary) != null) {
                    setSummary = true;
                    String summaryFile = (String) parser.getOptionValue(summaryOutput);
                    if (summaryFile != null){
                        summaryDestination = summaryFile;
                    }
                }
		
	}

	/**
	 * Converts kilobytes to bytes: --cache-block-size 64 gives 65,536; without the option the
	 * field gets DEFAULT_BLOCK_SIZE, 1,048,576.
	 */
	private void parseCacheBlockSize(CmdLineParser parser, Option size) {
		Integer cbs = (Integer) parser.getOptionValue(size);
		if (cbs != null) {
			cacheBlockSize = cbs * 1024;
		} else{ 
			cacheBlockSize = DEFAULT_BLOCK_SIZE;
		}
		
	}

	private void showAllParser(CmdLineParser parser,
			Option showAll_option) {
		if(parser.getOptionValue(showAll_option) != null)
			showAll = true;
		
	}

	private void setPersistentConnectionsParser(CmdLineParser parser, Option setPersistentConnections) {
		if (parser.getOptionValue(setPersistentConnections) != null) {
			usePersistentIBPConnections = true;
		}
	}

	private void trimFileParser(CmdLineParser parser, Option trim_command) {
		if (parser.getOptionValue(trim_command) != null) {
			command = Mode.trim;
		}
		
	}

	private void augmentFileParser(CmdLineParser parser,
			Option augment_command) {
		if (parser.getOptionValue(augment_command) != null) {
			command = Mode.augment;
		}
		
	}

	private void settingsMsg(CmdLineParser parser, Option showSettings) {
		if (parser.getOptionValue(showSettings) != null) {
			LStoreSettings.showSettings();
		}

	}

	/**
	 * Chooses a reporter type by case-insensitive name. "lorsview" or "lstoreview" use the host
	 * (default localhost) and port (default 5240). No name, or any other name, installs NULL_VIZ
	 * with an empty host and port 0. A CannotProceedException from the factory is printed and
	 * parsing continues.
	 */
	private void parse_visualization_settings(final CmdLineParser parser,
			final Option visualization_reporter, Option visualization_host,
			Option visualization_port) {
		final String vizType = (String) parser.getOptionValue(visualization_reporter, null);
		String hostname = (String) parser.getOptionValue(visualization_host, "localhost");
		// The Integer is unboxed here, with the 5240 default supplied by getOptionValue when the
		// option is absent.
		int port = (Integer) parser.getOptionValue(visualization_port , 5240);
		
		if (vizType == null) {
			try {
				VisualizationReporterFactory.setVisualizationReporter(VisualizationReporterFactory.NULL_VIZ , "" , 0);
			} catch (CannotProceedException e) {
				e.printStackTrace();
			}
		} else if (vizType.equalsIgnoreCase("lorsview")) {
			try {
				VisualizationReporterFactory.setVisualizationReporter(VisualizationReporterFactory.LORSVIEW_VIZ , hostname , port);
			} catch (CannotProceedException e) {
				e.printStackTrace();
			}
			// report_to the lorsView
		} else if (vizType.equalsIgnoreCase("lstoreview")) {
			try {
				VisualizationReporterFactory.setVisualizationReporter(VisualizationReporterFactory.LSTOREVIEW_VIZ , hostname , port);
			} catch (CannotProceedException e) {
				e.printStackTrace();
			}
			// report_to the lstoreView
		} else {
			try {
				VisualizationReporterFactory.setVisualizationReporter(VisualizationReporterFactory.NULL_VIZ , "" , 0);
			} catch (CannotProceedException e) {
				e.printStackTrace();
			}
		}

	}

	private void exnodeUploadParser(final CmdLineParser parser,
			final Option upload_fromExnode_command) {
		if (parser.getOptionValue(upload_fromExnode_command) != null) {
			command = Mode.upload_from_exnode;
		}
		
	}

	private void exnodeDownloadParser(final CmdLineParser parser,
			final Option fromExnode_command) {
		if (parser.getOptionValue(fromExnode_command) != null) {
			command = Mode.download_from_exnode;
		}
	}

	/**
	 * An absent --lun-id becomes an empty string, so getDstLun returns an empty string rather than
	 * null after parsing.
	 */
	private void setDestLun(final CmdLineParser parser, final Option lunId) {
		final String theLun = (String) parser.getOptionValue(lunId);
		if (theLun == null) {
			dstLun = "";
		} else {
			dstLun = theLun;
		}
	}

	/**
	 * Same rule as setDestLun, applied to --source-lun-id for augment operations.
	 */
	private void setSrcLun(final CmdLineParser parser, final Option lunId) {
		final String theLun = (String) parser.getOptionValue(lunId);
		if (theLun == null) {
			srcLun = "";
		} else {
			srcLun = theLun;
		}

	}

	/**
	 * A numeric --debug-level takes precedence over -v counts. Levels 0 through 7 map from OFF up
	 * to ALL; a number outside that range matches no case and leaves logLevel at its previous
	 * value, FATAL by default.
	 */
	private void debugLevelParser(final CmdLineParser parser,
			final Option debugLevel, final Option verbosity) {
		final Integer lev = (Integer) parser.getOptionValue(debugLevel);
		if (lev != null) {
			switch (lev) {
			case 0:
				logLevel = Log.Level.OFF;
				break;
			case 1:
				logLevel = Log.Level.FATAL;
				break;
			case 2:
				logLevel = Log.Level.ERROR;
				break;
			case 3:
				logLevel = Log.Level.WARN;
				break;
			case 4:
				logLevel = Log.Level.INFO;
				break;
			case 5:
				logLevel = Log.Level.DEBUG;
				break;
			case 6:
				logLevel = Log.Level.TRACE;
				break;
			case 7:
				logLevel = Log.Level.ALL;
				break;
			}
		} else {
			// Counts repetitions of -v or --verbose: one gives WARN, two DEBUG, three or more ALL,
			// and an empty vector ERROR; a null result leaves the level unchanged.
			final Vector<Boolean> v = parser.getOptionValues(verbosity);
			if (v != null) {
				switch (v.size()) {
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
	}

	/**
	 * Both fields stay null when their options are absent; they are stored without any check.
	 */
	private void setRootPrivateKeyInfo(final CmdLineParser parser, final Option rootKeyLocation, final Option rootKeyPassword) {
		bootStrapPrivateKeyLocation = (String) parser.getOptionValue(rootKeyLocation);
		bootStrapPrivateKeyPasskey = (String) parser.getOptionValue(rootKeyPassword);
	}

	/**
	 * --smart-block-size takes precedence: when it is present blockSize is left at the 1 MiB
	 * default; otherwise a --block-size value in kilobytes is converted to bytes.
	 */
	private void setBlockSizeParser(final CmdLineParser parser, final Option bSize,final Option smartSize) {
		final Object isSmart = parser.getOptionValue(smartSize);
		if (isSmart != null) {
			smartBlockSize = true;
		}else{
		// the block size is given in KB
		final Integer bs = (Integer) parser.getOptionValue(bSize);
		if (bs != null) {
			blockSize = bs * 1024;
		}
		}
	}

	private void setMaxBufferSizeParser(CmdLineParser parser, Option maxBufferSize)
	{
		Integer mbs = (Integer) parser.getOptionValue(maxBufferSize);
		if (mbs != null) {
			LStoreSettings.MAX_BUF_SIZE = mbs;
		}
	}
	/**
	 * Expects "level,depots": for example, "2,3" gives redundancyLevel 2 and redundancyDepots 3,
	 * each part going through Integer.parseInt.
	 */
	private void setRedundancyParser(final CmdLineParser parser, final Option redundancy) {
		final String weaver = (String) parser.getOptionValue(redundancy);
		if (weaver != null) {
			final String[] split = weaver.split(",");
			redundancyLevel = Integer.parseInt(split[0]);
			redundancyDepots = Integer.parseInt(split[1]);
		}
	}

	/**
	 * When --corba-config is absent, the default path is stored literally, tilde included; nothing
	 * here expands it.
	 */
	private void setCorbaParser(final CmdLineParser parser, final Option corbaConfig) {
		String corbaConfigFile = (String) parser.getOptionValue(corbaConfig);
		if (corbaConfigFile == null) {
			corbaConfigFile = "~/lstore/corba/NS_Ref";
		}
		corbaNsFile = corbaConfigFile;
	}

	/**
	 * Runs after every other command handler, so --get-exnode overrides any other command option.
	 */
	private void exnodeInfoParser(final CmdLineParser parser, final Option getExnode) {
		final Boolean getexnode = (Boolean) parser.getOptionValue(getExnode);
		if (getexnode != null) {
			command = Mode.exnode_info;
		}
	}

	/**
	 * Assigns on both paths, so showexnode is false whenever --show-exnode is absent.
	 */
	private void showExnodeParser(CmdLineParser parser, Option showExnode) {
		final Boolean showexnode = (Boolean) parser.getOptionValue(showExnode);
		if (showexnode != null) {
			this.showexnode = showexnode;
		} else {
			this.showexnode = false;
		}
	}

	private void setUseCapabilitiesParser(final CmdLineParser parser, final Option capabilities) {
		final Boolean uc = (Boolean) parser.getOptionValue(capabilities);
		if (uc != null) {
			useCapabilites = uc;
		}
	}

	private void setUseCorbaParser(final CmdLineParser parser, final Option corba) {
		final Boolean uc = (Boolean) parser.getOptionValue(corba);
		if (uc != null) {
			useCorba = uc;
		}
	}

	/**
	 * Converts hours to seconds: --duration 24 gives 86,400.
	 */
	private void setDurationParser(final CmdLineParser parser, final Option duration) {
		final Integer durationOption = (Integer) parser.getOptionValue(duration);
		if (durationOption != null) {
			// get the hours and convert to seconds!
			this.duration = durationOption * 60 * 60;
		}
	}

	private void setNumberOfThreadsParser(final CmdLineParser parser, final Option threads) {
		final Integer th = (Integer) parser.getOptionValue(threads);
		if (th != null) {
			number_of_threads = th;
		}
	}

	private void setRecursiveParser(final CmdLineParser parser, final Option recursive) {
		final Boolean rec = (Boolean) parser.getOptionValue(recursive);
		if (rec != null) {
			this.recursive = rec;
		}
	}

	private void setOverwrite(final CmdLineParser parser,
			final Option overwriteOption) {
		final Boolean rec = (Boolean) parser.getOptionValue(overwriteOption);
		if (rec != null) {
			overwrite = rec;
		}
		
	}

	private void depotListParser(final CmdLineParser parser, final Option dlist_command) {
		if (parser.getOptionValue(dlist_command) != null) {
			command = Mode.depotList;
		}
	}

	private void removeDirParser(final CmdLineParser parser, final Option rm_command) {
		if (parser.getOptionValue(rm_command) != null) {
			command = Mode.rm;
		}
	}

	private void makeDirParser(final CmdLineParser parser, final Option mkdir_command) {
		if (parser.getOptionValue(mkdir_command) != null) {
			command = Mode.mkdir;
		}
	}

	private void statParser(final CmdLineParser parser, final Option stat_command) {
		if (parser.getOptionValue(stat_command) != null) {
			command = Mode.stat;
		}
	}

	/**
	 * All remaining arguments except the last become sources, in order, and the last one is the
	 * destination. For example, "a b host:/dir" yields sources a and b with destination host:/dir,
	 * while a single argument leaves the source list empty and becomes only the destination. Each
	 * path is built with the current login id.
	 */
	private boolean processRemainingArgs(final CmdLineParser parser, final Option configFile) {
		final String[] otherArgs = parser.getRemainingArgs();

		if (otherArgs.length == 0) {
			Display.infoline("You need to specify at least one lstore file or lserver address");
			usage();
			return false;
		}

		// The loop stops before the last index, so the destination is never also added as a
		// source.
		for (int i = 0; i < otherArgs.length - 1; i++) {
			source.add(FileSpecifierFactory.getFileSpecifier(otherArgs[i], getLoginId()));
		}
		destination = FileSpecifierFactory.getFileSpecifier(otherArgs[otherArgs.length - 1], getLoginId());

		// The config file is resolved only after at least one argument was found; when
		// processRemainingArgs returns early, configFile stays null.
		final String cf = (String) parser.getOptionValue(configFile);
		if (cf != null) {
			this.configFile = new File(cf);
		} else {
			this.configFile = new File(DEFAULT_LSTORE_CFG);
		}

		return true;
	}

	private void isFormatParser(final CmdLineParser parser, final Option isFormat) {
		final Object opt = parser.getOptionValue(isFormat);
		if (opt != null) {
			command = Mode.format;
		}
	}

	private void lsParser(final CmdLineParser parser, final Option ls_command) {
		if (parser.getOptionValue(ls_command) != null) {
			command = Mode.list;
		}
	}

	private void logoutParser(final CmdLineParser parser, final Option logout_command) {
		if (parser.getOptionValue(logout_command) != null) {
			command = Mode.logout;
		}
	}

	/**
	 * Prints usage when --help is present; returning true makes parseCmdLineArguments return false
	 * right after login id and URI were read.
	 */
	private boolean helpMsg(final CmdLineParser parser, final Option help) {
		if (parser.getOptionValue(help) != null) {
			usage();
			return true;
		}
		return false;
	}

	private boolean getVersion(final CmdLineParser parser, final Option version) {
		if (parser.getOptionValue(version) != null) {
			Display.infoline("This is the L-Client version 1.3.0p2, Copyright, Example Lab, Example Institute, Springfield, XX, 00000. ");
			return true;
		}
		return false;
	}

	/**
	 * Selects the mode whenever the flag is present, even if --user_attribute is absent, in which
	 * case userAttribute becomes null.
	 */
	private void removeUserAttributeFromListParser(CmdLineParser parser, Option removeUserAttribute,
			Option userAttribute) {
		if(parser.getOptionValue(removeUserAttribute) != null) {
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			command = Mode.remove_user_attribute_list;
		}
		
	}

	/**
	 * Runs before the remove-list handler, so when both list flags are given the remove mode wins;
	 * userAttribute may be null here too.
	 */
	private void addUserAttributeToListParser(CmdLineParser parser,
			Option addUserAttributeList, Option userAttribute) {
		if(parser.getOptionValue(addUserAttributeList) != null) {
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			command = Mode.add_user_attribute_list;
		}
		
	}

	/**
	 * The mode is chosen only when --operation, --poa and --user_attribute are all given, but the
	 * three fields are overwritten from the options whenever the flag is present, even if the mode
	 * is not chosen.
	 */
	private void addPermissionParser(CmdLineParser parser, Option addPermission,
			Option operationType, Option poa, Option userAttribute) {
		if(parser.getOptionValue(addPermission) != null){
			operation = (String)parser.getOptionValue(operationType);
			this.poa = (String)parser.getOptionValue(poa);
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			if ((operation != null) && (this.poa != null) && (this.userAttribute != null)) {
				command  = Mode.add_permission;
			}
		}
		
	}


	/**
	 * Picks the remove mode only when --poa is given; it runs after the add handler, so it wins
	 * when both flags are present.
	 */
	private void removerProtectedObjectAttributeParser(CmdLineParser parser,
			Option removeProtectedObjectAttribute, Option poa) {
		if(parser.getOptionValue(removeProtectedObjectAttribute) != null) {
			this.poa = (String)parser.getOptionValue(poa);
			if (this.poa != null) {
				command = Mode.remove_protected_object_attribute;
			}
		}
		
	}

	/**
	 * Needs both --user and --user_attribute; both fields are overwritten whenever the flag is
	 * present.
	 */
	private void removeUserAttributeParser(CmdLineParser parser, Option removeUserAttribute,
			Option userAttribute, Option userName) {
		if(parser.getOptionValue(removeUserAttribute) != null) {
			this.userName = (String)parser.getOptionValue(userName);
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			if ((this.userName != null) && (this.userAttribute != null)) {
				command = Mode.remove_user_attribute;
			}
		}
		
	}

	/**
	 * Runs after addPermissionParser and replaces operation, poa and userAttribute again, so with
	 * both flags present the remove values and mode are kept.
	 */
	private void removePermissionParser(CmdLineParser parser, Option removePermission,
			Option operationType, Option poa, Option userAttribute) {
		if(parser.getOptionValue(removePermission) != null){
			operation = (String)parser.getOptionValue(operationType);
			this.poa = (String)parser.getOptionValue(poa);
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			if ((operation != null) && (this.poa != null) && (this.userAttribute != null)) {
				command  = Mode.remove_permission;
			}
		}		
	}

	/**
	 * Picks the add mode only when --poa is given.
	 */
	private void addProtectedObjectAttributeParser(CmdLineParser parser, Option addProtectedObjectAttribute,
			Option poa) {
		if(parser.getOptionValue(addProtectedObjectAttribute) != null) {
			this.poa = (String)parser.getOptionValue(poa);
			if (this.poa != null) {
				command = Mode.add_protected_object_attribute;
			}
		}		
	}

	/**
	 * Needs both --user and --user_attribute before choosing the mode.
	 */
	private void addUserAttributeParser(CmdLineParser parser, Option addUserAttribute,
			Option userAttribute , Option userName) {
		final Boolean ret = (Boolean)parser.getOptionValue(addUserAttribute);
		if(ret != null) {
			this.userName = (String)parser.getOptionValue(userName);
			this.userAttribute = (String)parser.getOptionValue(userAttribute);
			if ((this.userName != null) && (this.userAttribute != null)) {
				command =  Mode.add_user_attribute;
			}
		}
		
	}

	/**
	 * --add_file carries the file name as its own value; the mode also needs --poa.
	 */
	private void addFileProtectedObjectAttributeParser(CmdLineParser parser,
			Option addFile , Option poa) {
		final String fName = (String)parser.getOptionValue(addFile);
		if (fName != null){
			this.fileName = fName;
			this.poa = (String)parser.getOptionValue(poa);
			if ((this.fileName != null) && (this.poa != null)) {
				command = Mode.add_file;
			}
		}
		
	}
	
	/**
	 * Runs after the add_file handler, so with both options present remove_file wins and fileName
	 * holds the remove value.
	 */
	private void removeFileProtectedObjectAttributeParser(CmdLineParser parser,
			Option removeFile , Option poa) {
		final String fName = (String)parser.getOptionValue(removeFile);
		if (fName != null){
			this.fileName = fName;
			this.poa = (String)parser.getOptionValue(poa);
			if ((this.fileName != null) && (this.poa != null)) {
				command = Mode.remove_file;
			}
		}
		
	}

	/**
	 * The value of --remove_user is the user name itself, so no companion option is needed.
	 */
	private void removeUserParser(CmdLineParser parser, Option remove_user) {
		final String uName = (String)parser.getOptionValue(remove_user);
		if(uName != null) {
			this.userName = uName;
			command = Mode.remove_user;
		}		
	}

	/**
	 * --add_user carries the new user name; the password from --user_pwd is stored hashed, and the
	 * mode is chosen only when --user_pwd was given.
	 */
	private void addUserParser(CmdLineParser parser, Option add_user, Option user_password, Option userName) {
		final String uName = (String)parser.getOptionValue(add_user);
		if (uName != null) {
			this.userName	= uName;
			final String pwd = (String)parser.getOptionValue(user_password);
			this.userPassword = Password.getMD5hashPassword(pwd);
			if (pwd != null) {
				command = Mode.add_user;
			}
		}		
	}

	/**
	 * The value of --lacs_chmod only switches the handler on; the target comes from --file_name,
	 * and the mode is chosen only when that is present.
	 */
	private void changePermissionParser(CmdLineParser parser, Option lacsChmod, Option fileName) {
		if( parser.getOptionValue(lacsChmod) != null) {
			final String lChmod = (String)parser.getOptionValue(fileName);
			this.fileName = lChmod;
			if(this.fileName != null){
				command = Mode.chmod;
			}
		}
	}

	/**
	 * --change_pwd carries the user whose password changes; old and new passwords are hashed, and
	 * the mode is chosen only when both hashes are non-null.
	 */
	private void changePwdParser(CmdLineParser parser, Option user_name_change_pwd,
			Option old_pwd , Option new_pwd) {
		final String uName = (String)parser.getOptionValue(user_name_change_pwd);
		if (uName != null) {
			this.userName = uName;
			final String old_p =(String) parser.getOptionValue(old_pwd);
			oldPwd = Password.getMD5hashPassword(old_p);
			final String new_p =(String) parser.getOptionValue(new_pwd);
			newPwd = Password.getMD5hashPassword(new_p);
			if ((oldPwd != null) && (newPwd != null)) {
				command = Mode.change_pwd;
			}
		}	
	}

	/**
	 * Runs early in the handler sequence, so any later command option replaces login.
	 */
	private void loginParser(CmdLineParser parser, Option isLogin) {
		final Boolean isThisLogin = (Boolean)parser.getOptionValue(isLogin);
		if(isThisLogin != null) {
			command = Mode.login;
		}		
	}

	public boolean isUseCapabilites() {
		return useCapabilites;
	}

	public boolean showExnode() {
		return showexnode;
	}

	public int getRedundancyDepots() {
		return redundancyDepots;
	}

	public int getRedundancyLevel() {
		return redundancyLevel;
	}

	/**
	 * Replaces the source list wholesale with the given Vector instead of copying it.
	 */
	public void setSources(final Vector<FileSpecifier> source) {
		this.source = source;

	}

	public void setDestination(final FileSpecifier destination) {
		this.destination = destination;
	}

	public File getConfigFile() {
		return configFile;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public String getProtectedObjectAttribute() {
		return poa;
	}

	public String getOperation() {
		return operation;
	}

	public String getBootStrapPrivateKeyLocation() {
		return bootStrapPrivateKeyLocation;
	}

	public String getBootStrapPrivateKeyPasskey() {
		return bootStrapPrivateKeyPasskey;
	}

	/**
	 * Reflects --debug-level or the -v count, or FATAL when neither changed it.
	 */
	public Log.Level getLogLevel() {
		return logLevel;
	}

	public String getDstLun() {
		return dstLun;
	}

	public String getSrcLun() {
		return srcLun;
	}

	public boolean getUseCorba() {
		return useCorba;
	}

	public String getCorbaNSFile() {
		return corbaNsFile;
	}

	public boolean isUsePersistentIBPConnections() {
		return usePersistentIBPConnections;
	}

	public boolean ShowAll() {
		return showAll;
	}

	/**
	 * Returns bytes; it is 0 until parseCmdLineArguments has run.
	 */
	public int getCacheBlockSize() {
		return cacheBlockSize;
	}

	public boolean isNullLocalFile() {
		return nullLocalFile;
	}

	public boolean isSmartBlockSize() {
		return smartBlockSize;
	}

	public int getParallelProcesses() {
		return parallelProcesses;
	}

	public int getRetries() {
		return retries;
	}
}
