/*
 * Reads one exnode per command-line file and, for each mapping in each exnode, probes the
 * allocation over a fresh IBP connection. It then requests a 60-day duration while keeping the
 * allocation's reliability and type. The constructor loads everything up front and exits the
 * process on no arguments or an unreadable file; executeTest then warms the exnodes in order.
 * Probe and change each allow two attempts before throwing, and a failure ends work on that exnode
 * but not on the next.
 */
package org.quasara.debug;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.ibp.Capability;

import java.io.File;

import org.quasara.exception.LogLevelNotSupported;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.loci.XmlToExnode;
import org.quasara.util.Log;

/**
 * Extends the lifetime of the allocations referenced by local exnode files.
 * 
 */
public class WarmTester {
	/**
	 * One entry per input file, in argument order, filled completely before any network call.
	 */
	private final Exnode[] exnodesList;

	public WarmTester(String[] fileNames) {
		if (fileNames.length == 0) {
			showUsage();
			System.exit(1);
		}
		exnodesList = new Exnode[fileNames.length];

		for (int i = 0; i < fileNames.length; i++) {
			//Read exnode from local file
			File f = new File(fileNames[i]);
			try {
				// Splits the argument into parent directory and name for the loader; a
				// deserialization failure prints the trace and ends the process with status 1.
				exnodesList[i] = XmlToExnode.toExnode(ExnodeUtil.getExnodeFromLocalFile(f.getParent(), f.getName()));
			} catch (DeserializeException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}

		//Init logger
		try {
			// Enables all log levels so the per-step trace lines in warm are printed.
			Log.setLogLevel(Log.Level.ALL);
		} catch (LogLevelNotSupported e) {
			e.printStackTrace();
		}
	}

	public void executeTest() {
		for (Exnode ex : exnodesList) {			
			warm(ex);
			Log.trace("#################################################################");
		}
	}

	private void warm(Exnode ex) {
		try {
			// A new connection per exnode; the first exception from any mapping jumps to the
			// catch, skipping that exnode's remaining mappings.
			IbpConnector conn = new Connection(true);

			Capability manageCap = null;
			IbpProtocol.CapabilityStatus cStatus = null;
			IbpAttributes attributes = null;

			IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer(30, 30);

			for (Mapping map : ex.mappings()) {
				Log.trace("Getting manage capability...");
				manageCap = map.getAllocation().getCapability(IbpProtocol.CapabilityTypes.IBP_MANAGECAP);
				Log.trace("Done");

				Log.trace("Getting allocation status...");
				cStatus = getCapabilityStatus(conn, manageCap, timeout);
				Log.trace("Done");
				Log.trace("Capability duration is " + cStatus.getIbpAttributes().getDuration() + " seconds");

				// expiration time of 60 days
				attributes = new IbpAttributes(60 * 24 * 60 * 60, cStatus.getIbpAttributes().getReliability(),
							cStatus.getIbpAttributes().getType());
				// 60 * 24 * 60 * 60 = 5,184,000 seconds; reliability and type are copied from the
				// probe, so only the duration changes in the status sent as the change request.
				cStatus.setIbpAttributes(attributes);

				Log.trace("Refreshing allocation...");
				refreshCapability(conn, manageCap, cStatus, timeout);
				Log.trace("Done");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.fatal("Failed to fully warm ");
		}
	}	

	private void refreshCapability(IbpConnector ibpConn, Capability manageCap, IbpProtocol.CapabilityStatus cStatus, IbpProtocol.IbpTimer timeout) throws Exception {
		int count = 0;
		boolean refreshed = false;
		
		// At most two attempts; every IBPException counts, and after the second failure the loop
		// ends with refreshed still false.
		while (count < 2) {
			try {
				ibpConn.manage(manageCap, timeout, IbpProtocol.ManageCommand.IBP_CHNG, IbpProtocol.CapabilityTypes.IBP_READCAP, cStatus);
				refreshed = true;
				break;
			} catch (IBPException e) {
				++count;
				Log.fatal("Failed to refresh capability " + manageCap.getKey() + " on try #" + count);
			}
		}
		
		if (!refreshed) {
			throw new Exception("Could not refresh capability " + manageCap); 
		}
	}
	
	private IbpProtocol.CapabilityStatus getCapabilityStatus(IbpConnector ibpConn, Capability manageCap, IbpProtocol.IbpTimer timeout) throws Exception {
		IbpProtocol.CapabilityStatus cStatus = null;
		int count = 0;
		boolean gotStatus = false;
		
		// Only error code -1 is retried, up to two attempts in total; any other IBP error is
		// rethrown at once as a plain Exception carrying the code.
		while (count < 2) {
			try {
				cStatus = ibpConn.manage(manageCap, timeout, IbpProtocol.ManageCommand.IBP_PROBE, IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null);
				gotStatus = true;
				break;
			} 
			catch (IBPException e) {
				if (e.getError() == -1) {
					++count;
					Log.fatal("Failed to probe capability " + manageCap.getKey() + " on try #" + count);
				} else {
					throw new Exception("received IBP error " + e.getError() + " while probing " + manageCap);
				}				
			}			
		}
		
		if (!gotStatus) {
			throw new Exception("Could not probe capability " + manageCap);
		}
		
		return cStatus;
	}

	
	
	/**
	 * Warms exnodes for 60 days.
	 */
	public static void main(String args[]) {
		// The constructor exits when args is empty, so executeTest runs only with at least one
		// exnode.
		WarmTester tester = new WarmTester(args);
		tester.executeTest();
	}	

	private void showUsage() {
		Log.info("Usage: WarmTester exnode_file_name");
	}
}
