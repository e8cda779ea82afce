/*
 * Reads the password from a "password" string option and keeps only its MD5 hash, which
 * getPassword returns in place of the plain text.
 */
package org.quasara.client;

import jargs.gnu.CmdLineParser;

import org.quasara.util.OptionParser;
import org.quasara.util.Password;

public class PasswordOnCommandLineOptions extends Options {

	CmdLineParser.Option password_key = null;
	
	private String password;
	
	public PasswordOnCommandLineOptions(String[] args) {
		super(args);
	}

	@Override
	protected void setUpPasswordOption(CmdLineParser parser) {
		password_key = this.addOption(parser,"password","",OptionParser.OptionType.stringType);
	}

	@Override
	protected void parsePassword(CmdLineParser parser) {
		// With no option given the password stays null; otherwise only the hash is stored.
		String pk = (String)parser.getOptionValue(password_key);
		password = null;
		if (pk != null) {
			password = Password.getMD5hashPassword(pk);
		}
	}

	@Override
	public String getPassword( ) {
		return this.password;
	}
}
