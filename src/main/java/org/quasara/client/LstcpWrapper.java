package org.quasara.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.quasara.util.Log;
import org.quasara.util.OptionParser;

/**
 * the options wrapper is a class to handle specialized connections and options.  
 */
public class LstcpWrapper {
	private Map<String,Vector<String>> servers;
	
	
	/**
	 * Static, so every wrapper draws from one generator.
	 */
	private static Random rand = new Random();
	
	public LstcpWrapper(File cfg) throws IOException {
		try {
			BufferedReader fr = new BufferedReader( new FileReader(cfg));
			servers = setUpServerDB(fr);
		} catch (IOException e) {
			Log.warn("could not open client configuration file, continuing with default options");
			servers = new HashMap<String,Vector<String>>();
		}
	}
	
	// a line indented by a single space lists an equivalent server for the last unindented server line
	private Map<String,Vector<String>> setUpServerDB(BufferedReader reader) throws IOException {
		// Keys are trimmed unindented lines, values their equivalents: "h1:6714" then " h2" gives
		// {h1:6714=[h2]}. Lines with more indentation or inner spaces start a new key. Equivalents
		// before any server line are dropped. A repeated server line resets its list.
		String currentServer;
		Map<String,Vector<String>> output;
		String line;
		
		output = new HashMap<String,Vector<String>>();
		currentServer = "";
		line = reader.readLine();
		
		while (line != null) {
			if (!line.equals("")) {
				if (line.matches("^ [^ ]+$")) {
					if (output.containsKey(currentServer)) {
						output.get(currentServer).add(line.trim());
					}
				} else {
					currentServer = line.trim();
					output.put(currentServer, new Vector<String>());
				}
			}
			line = reader.readLine();
		}
		return output;
	}
	
	/**
	 * The destination and every remote source pass through the same substitution. Local specifiers
	 * are left as they are.
	 */
	public OptionParser getOptions(Options opts) {
	    FileSpecifier fs = opts.getDestination();
	    
	    if (fs.isRemote()) {
    		opts.setDestination(modifyDestination(fs));
    	}
   
    	for (ListIterator<FileSpecifier> it = opts.getSources().listIterator(); it.hasNext(); )
    	 {
    		FileSpecifier source = it.next();
    		// modify addresses
    		if (source.isRemote()) {
    			it.set(modifyDestination(source));
    		}
    	}
    	return opts;
	}
	
	/**
	 * Keys are matched as "hostname:port". An equivalent is picked uniformly and the port is kept.
	 * A server listed with no equivalents is kept.
	 */
	private FileSpecifier modifyDestination(FileSpecifier fs) {
	    InetSocketAddress addr = FileSpecifierUtil.getRemoteAddress(fs);
    	String hostname = addr.getHostName() + ":" + addr.getPort();
    	// need to refactor this class so it doesn't look like there is state here.
    	
    	if (servers.containsKey(hostname) && !servers.get(hostname).isEmpty()) {
    		Vector<String> equivalents = servers.get(hostname);
    		int randomInteger = rand.nextInt(equivalents.size());
    		String newHost = equivalents.get(randomInteger);
    		fs = FileSpecifierUtil.changeServer(fs, newHost, addr.getPort());
    	}
    	return fs;
	}
}
