/*
 * Turns the depot server's command line into IBP depot entries, lserver addresses and the depot's
 * own listening address. parseOptions checks that each option is present, then parses every value.
 * On any problem it prints the usage text and returns null, and main treats null as a signal to
 * exit quietly.
 */
package org.quasara.ldepot;

import jargs.gnu.CmdLineParser;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.quasara.util.DepotInfo;
import org.quasara.util.Display;
import org.quasara.util.LStoreSettings;

public class LdepotCommandLineOptions {

	private final DepotInfo[] ibpDepots;
	private final InetSocketAddress[] lServers;
	private final InetSocketAddress lDepot;

	private LdepotCommandLineOptions(DepotInfo[] ibpDepots, InetSocketAddress[] lServers, InetSocketAddress lDepot) {
		this.ibpDepots = ibpDepots;
		this.lServers = lServers;
		this.lDepot = lDepot;
	}

	/**
	 * Returns null rather than throwing for empty arguments, unknown or badly valued options, a
	 * help request, a missing option or an unparseable address.
	 */
	public static LdepotCommandLineOptions parseOptions(String[] arguments) {

		if (arguments.length == 0) {
			Display.showError(showUsage());
			return null;
		}

		CmdLineParser parser = new CmdLineParser();

		CmdLineParser.Option ldOption = parser.addStringOption('l', "ldepot");
		CmdLineParser.Option lsOption = parser.addStringOption('s', "lserver");
		CmdLineParser.Option ibpOption = parser.addStringOption('i', "ibp-depot");
		CmdLineParser.Option helpOption = parser.addBooleanOption('h', "help");

		try {
			parser.parse(arguments);
		}
		catch (CmdLineParser.IllegalOptionValueException e) {
			Display.showError(e.getMessage());
			Display.showError(showUsage());
			return null;
		}
		catch (CmdLineParser.UnknownOptionException e) {
			Display.showError(e.getMessage());
			Display.showError(showUsage());
			return null;
		}

		if (parser.getOptionValue(helpOption) != null) {
			Display.showError("help requested");
			Display.showError(showUsage());
			return null;
		}

		Vector<String> lss = null;
		Vector<String> ibps = null;
		String ld = null;

		// The -i and -s options are read as lists of every value given, while -l is read as a
		// single value.
		if ((ibps = (Vector<String>) parser.getOptionValues(ibpOption)) == null) {
			Display.infoline("need to specify at least one ibp depot address");
			Display.showError(showUsage());
			return null;
		}

		if ((lss = (Vector<String>) parser.getOptionValues(lsOption)) == null) {
			Display.showError("need to specify at least one lserver address");
			Display.showError(showUsage());
			return null;
		}

		if ((ld = (String) parser.getOptionValue(ldOption)) == null) {
			Display.showError("need to specify ldepot address");
			Display.showError(showUsage());
			return null;
		}

		DepotInfo[] ibpsArray = parseIbpDepots(ibps);
		InetSocketAddress[] lssArray = parseAddresses(lss);
		InetSocketAddress ldAddress = parseAddress(ld);

		// Each helper returns null for the whole list if any one entry is malformed, so a single
		// bad -s value rejects the run.
		if (ibpsArray == null || lssArray == null || ldAddress == null) {
			Display.showError(showUsage());
			return null;
		}

		return new LdepotCommandLineOptions(ibpsArray, lssArray, ldAddress);
	}

	private static InetSocketAddress[] parseAddresses(Vector<String> vector) {
		InetSocketAddress[] addressArray = new InetSocketAddress[vector.size()];

		for (int i = 0; i < vector.size(); i++) {
			String x = vector.elementAt(i);
			InetSocketAddress addr = parseAddress(x);
			if (addr == null) {
				return null;
			}
			addressArray[i] = addr;
		}

		return addressArray;
	}

	private static InetSocketAddress parseAddress(String addr) {
		// String.matches needs the whole value to be host:digits, so "node1:6714" gives host
		// "node1" and port 6714. A port too big for an int makes parseInt throw, and one above
		// 65535 makes the InetSocketAddress constructor throw; neither is caught here.
		if (addr.matches("[^:]+:\\d+")) {
			String[] pair = addr.split(":");
			return new InetSocketAddress(pair[0], Integer.parseInt(pair[1]));
		}
		return null;
	}

	private static DepotInfo[] parseIbpDepots(Vector<String> vector) {
		DepotInfo[] ibpInfoArray = new DepotInfo[vector.size()];

		for (int i = 0; i < vector.size(); i++) {
			String x = vector.elementAt(i);
			DepotInfo info = parseIbpDepot(x);
			if (info == null) {
				return null;
			}
			ibpInfoArray[i] = info;
		}

		return ibpInfoArray;
	}

	private static DepotInfo parseIbpDepot(String addr) {
		// Accepts host:port with an optional brace group of commas and word characters. For
		// "h:6714{1,2}", the split on "{" gives "h:6714" and "1,2}". The brace is then stripped
		// and "1" and "2" go to LStoreSettings.getIntArray. With no braces, resources stays null.
		if (addr.matches("[^:]+:\\d+(\\{[,\\w]*})?")) {
			String[] depot = addr.split("\\{");
			String[] pair = depot[0].split(":");
			int[] resources = null;
			if (depot.length >= 2) { // there are resources
				// strip the closing bracket
				depot[1] = depot[1].replace('}', ' ').trim();
				resources = LStoreSettings.getIntArray(depot[1].split(","));
			}
			if (pair.length < 2) {
				return null;
			}
			else {
				// The third and fourth DepotInfo arguments are fixed values here, and only the
				// host, port and resources come from the argument.
				return new DepotInfo(pair[0], Integer.parseInt(pair[1]), "bogusHostname", 0, resources);
			}
		}
		return null;
	}

	DepotInfo[] getIbpDepots() {
		return this.ibpDepots;
	}

	InetSocketAddress getLDepot() {
		return this.lDepot;
	}

	InetSocketAddress[] getLServers() {
		return this.lServers;
	}

	public static String showUsage() {
		return "java org.quasara.ldepot.Depot " + "{-l|--ldepot} hostname:port " + "{{-s|--lserver} hostname:port}+ "
				+ "{{-i|--ibp-depot} hostname:port}+";
	}
}
