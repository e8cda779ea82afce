/*
 * Command-line tool that prints how long IBP allocations behind remote files will last. For each
 * argument it builds a file specifier and skips local files. For a remote file it logs in as
 * lstore_root, fetches and parses the exnode, then probes the manage capability of its mappings.
 * Each duration is printed as days, hours, minutes and seconds. An exception on one file is
 * printed and the loop moves on to the next argument.
 */
package org.quasara.debug;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.io.IOException;

import org.quasara.client.FileSpecifier;
import org.quasara.client.FileSpecifierFactory;
import org.quasara.client.FileSpecifierUtil;
import org.quasara.client.LstoreApi;
import org.quasara.client.LstoreApiImplementation;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.Mapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Display;
import org.quasara.util.Password;

public class DurationCheck {

	private IbpConnector ibpConn;
	
	public DurationCheck () {
		ibpConn = new Connection (false);
	}
	
	/**
	 * 
	 * @param ex
	 * @param justOne false if we should print all allocations duration...otherwise just the first one
	 * @throws IBPException
	 */
	public void checkDuration (Exnode ex, boolean justOne) throws IBPException {
		Capability manageCap = null;
		// Reassigned on every pass of the loop below; only the latest probe result is used.
		IbpProtocol.CapabilityStatus cStatus = null;
		IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer (30, 30);
		for (Mapping map : ex.mappings()) {
			manageCap = map.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_MANAGECAP);
			// An IBP_PROBE manage call returns the capability status, whose attributes carry the
			// remaining duration in seconds.
			cStatus = ibpConn.manage(manageCap, timeout, IbpProtocol.ManageCommand.IBP_PROBE, IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null);
			Display.infoline("Capability duration is " + parseTime(cStatus.getIbpAttributes().getDuration()));
			// With justOne set, only the first mapping is probed; main always passes true, so one
			// duration is printed per file.
			if (justOne)
				break;
		}
	}
	
	public static void main(String[] args) {
		// At least one file argument is required, otherwise the process exits with status -1.
		if (args.length < 1) {
			Display.showError("You need to specify at least one file you want to check");
			System.exit(-1);
		}
		DurationCheck checker = new DurationCheck();
		FileSpecifier theFile = null;
		for (int i = 0; i < args.length; i++) {
			theFile = FileSpecifierFactory.getFileSpecifier(args[i], "lstore_root");
			if (theFile.isRemote()) {
				try {
					LstoreApi lstoreApi = new LstoreApiImplementation(FileSpecifierUtil.getRemoteAddress(theFile));
					// The password comes from the lstore.password system property and is
					// MD5-hashed before the login call.
					lstoreApi.initialLogin(null, "lstore_root", Password.getMD5hashPassword(System.getProperty("lstore.password", "changeme")), null, null, null);
					// The server hands back the exnode as XML, which is parsed here before its
					// mappings are probed.
					Exnode ex = XmlToExnode.toExnode(lstoreApi.getExnode(theFile.getPath(), theFile.getFilename(), "lstore_root"));
					checker.checkDuration(ex, true);
				} catch (DeserializeException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IBPException e) {
					e.printStackTrace();
				}
			} else {
				Display.infoline("Skipping local file "+theFile.toString());
			}
		}		
	}
	
	/**
	 * Splits seconds into days, hours and minutes with successive division and remainder; e.g.
	 * 90061 gives 1 day, leaving 3661, then 1 hour, leaving 61, then 1 minute and 1 second.
	 */
	private String parseTime (int seconds) {
		int remaining = seconds;
		StringBuffer out = new StringBuffer ("");

		int days = remaining / 86400;
		remaining = remaining % 86400;
		int hours = remaining / 3600;
		remaining = remaining % 3600;
		int minutes = remaining / 60;
		remaining = remaining % 60;

		// Zero-valued units are left out but seconds are always written, so 0 yields "0 Seconds"
		// and 3600 yields "1 Hours, 0 Seconds".
		if (days != 0) {
			out.append("" + days + " Days, ");
		}
		if (hours != 0) {
			out.append("" + hours + " Hours, ");
		}
		if (minutes != 0) {
			out.append("" + minutes + " Minutes, ");
		}
		out.append("" + remaining + " Seconds");
		
		return out.toString();
	}
}
