/*
 * Builds a usage text while registering options with a jargs CmdLineParser. Each addOption or
 * addOptions call appends one help line and returns the parser's Option handle. A subclass keeps
 * that handle to read values in its parseCmdLineArguments. usage prints everything appended so
 * far, in call order.
 */
package org.quasara.util;

import jargs.gnu.CmdLineParser;

public abstract class OptionParser {
	private StringBuffer help = new StringBuffer("");

	public enum OptionType {
		booleanType,
		stringType,
		integerType
	}

	public void setUpHelp(String initialHelp)
	{
		help.append(initialHelp);
	}

	public abstract boolean parseCmdLineArguments(String[] args);

	protected CmdLineParser.Option addOption(CmdLineParser parser, String optionName,
	                                 String description, OptionType type)
	{

		// Appends a line such as tab, --verbose, tab-dash-tab, "more output"; an empty description
		// drops the dash part. description must not be null, because equals is called on it.
		help.append("\t" + "--" + optionName);
		if(!description.equals(""))
		{
			help.append("\t-\t" + description);
		}
		help.append(System.getProperty("line.separator"));

		switch(type)
		{
			case booleanType:
				return parser.addBooleanOption(optionName);
			case stringType:
				return parser.addStringOption(optionName);
			case integerType:
				return parser.addIntegerOption(optionName);
			default:
				return null;
		}

	}

	protected CmdLineParser.Option addOptions(CmdLineParser parser, char shortName, String longName,
								String description, OptionType type)
	{
		// The short name is registered with the parser but does not appear in the help line.
		help.append("\t" + "--" + longName);
		if(!description.equals(""))
		{
			help.append("\t-\t" + description);
		}
		help.append(System.getProperty("line.separator"));
		switch(type)
		{
			case booleanType:
				return parser.addBooleanOption(shortName,longName);
			case stringType:
				return parser.addStringOption(shortName,longName);
			case integerType:
				return parser.addIntegerOption(shortName,longName);
			default:
				return null;
		}
	}

	protected void addHelpText(String line)
	{
		help.append(line);
		help.append(System.getProperty("line.separator"));
	}


	public void usage() {
		Display.infoline(help.toString());
	}
}
