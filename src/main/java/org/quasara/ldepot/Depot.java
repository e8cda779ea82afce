/*
 * Announces a set of IBP depots to one or more lservers, then accepts persistent connections. main
 * parses the command line and builds a Depot. It registers every IBP depot with every lserver,
 * installs the request factory and only then enters serve. serve hands each accepted socket to the
 * connection pool together with that factory.
 */
package org.quasara.ldepot;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import org.quasara.net.Request;
import org.quasara.net.ServerConnectionPool;
import org.quasara.net.SocketUtil;
import org.quasara.util.DepotInfo;
import org.quasara.util.Log;

public class Depot {
	private final String ldepotHostname;
	private final int ldepotPort;
	private final InetSocketAddress[] lservers;
	private final Vector<DepotInfo> ibpInfo = new Vector<DepotInfo>();

	public Depot(String hostname, int port, DepotInfo[] ibpDepots, InetSocketAddress[] lservers) {
		this.ldepotHostname = hostname;
		this.ldepotPort = port;
		this.lservers = lservers;

		for (DepotInfo i : ibpDepots) {
			addIBPDepotInfo(i);
		}
	}

	public static void main(String[] args) {
		try {
			LdepotCommandLineOptions opts = Depot.parseOptions(args);
			if (opts == null) {
				return;
			}
			Depot server = new Depot(opts.getLDepot().getHostName(), opts.getLDepot().getPort(), opts.getIbpDepots(), opts.getLServers());
			server.registerWithLServers();
			// The factory must be set before serve runs, because serve passes impFactory to the
			// pool for every accepted connection.
			server.impFactory = new LdepotImplementationFactory(server);

			server.serve(opts.getLDepot().getPort());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static LdepotCommandLineOptions parseOptions(String[] args) {
		return LdepotCommandLineOptions.parseOptions(args);
	}

	/**
	 * Sends one registration per IBP depot per lserver, so two depots and three lservers mean six
	 * connections; an IOException from any one stops the rest and reaches main.
	 */
	private void registerWithLServers() throws UnknownHostException, IOException {
		for (DepotInfo ibpdepot : getIBPDepotsInfo()) {
			for (InetSocketAddress lserver : lservers) {
				register_depot(lserver.getHostName(), lserver.getPort(), ldepotHostname, ldepotPort, ibpdepot.getIBPHost(), ibpdepot.getIBPPort(),
						ibpdepot.getResources());
			}
		}
	}

	public void addIBPDepotInfo(DepotInfo addr) {
		ibpInfo.add(addr);
	}

	/**
	 * Returns the live vector itself, so a caller's changes show up in later registrations and
	 * lookups.
	 */
	public Vector<DepotInfo> getIBPDepotsInfo() {
		return ibpInfo;
	}

	/**
	 * Builds new address objects on each call, in the same order as the depot list.
	 */
	public Vector<InetSocketAddress> getIBPDepots() {
		Vector<InetSocketAddress> ibpAddresses = new Vector<InetSocketAddress>();
		for (DepotInfo d : ibpInfo) {
			ibpAddresses.add(new InetSocketAddress(d.getIBPHost(), d.getIBPPort()));
		}
		return ibpAddresses;
	}

	private static void register_depot(String lserver, int lserver_port, String myname, int myPort, String ibpHost, int ibpport, int[] resource_list)
			throws UnknownHostException, IOException {
		Socket d = new Socket(lserver, lserver_port);
		try {
			Request req = new Request();
			req.setRequest("put depot status");

			req.addAttribute("hostname", myname);
			req.addAttribute("ldepot_port", Integer.toString(myPort));
			req.addAttribute("ibp_host", ibpHost);
			req.addAttribute("ibp_port", Integer.toString(ibpport));

			StringBuffer strBuf = new StringBuffer();
			String resourcesCS;
			
			// Resources go out as comma-terminated integers, so {3, 7} becomes "3,7,", while a
			// null or empty list is sent as "0".
			if( (resource_list == null) || (resource_list.length == 0)){
				resourcesCS = "0";
			} else {
				for (int s : resource_list) {
					strBuf.append(Integer.toString(s));
					strBuf.append(',');
				}
				
				resourcesCS = strBuf.toString();
			}

			req.addAttribute("ibp_resource_list", resourcesCS);
			req.write(d.getOutputStream());

			Request res = Request.read(d.getInputStream());
			// A reply with any error_status other than ok is only logged; the method still returns
			// normally, and finally closes the socket.
			if (!res.getAttribute("error_status").equals("ok")) {
				Log.error("Failed to register " + myname + " : " + ibpport);
			}
		}
		finally {
			SocketUtil.close_socket(d);
		}
	}

	public void serve(int port) throws IOException {
		ServerSocket server = new ServerSocket(port);

		// Loops forever, setting TCP_NODELAY on each accepted socket before pooling it, so this
		// method ends only by throwing.
		while (true) {
			Socket conn = server.accept();
			conn.setTcpNoDelay(true);

			ServerConnectionPool.addPersistentSocket(conn, impFactory);
		}
	}

	private LdepotImplementationFactory impFactory;
}
