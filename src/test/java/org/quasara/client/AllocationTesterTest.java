/*
 * Runs the AllocationTester command line against an in-process IbpDepot with standard error
 * captured, then finds the MANAGE capability the run logged and probes that allocation through a
 * Connection. The check is that the allocation was made to last the one hour asked for: the probe
 * must report between 3500 and 3600 seconds left.
 */
package org.quasara.client;

import static org.junit.Assert.assertTrue;

import edu.utk.cs.loci.ibp.Capability;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.util.Log;

import standin.IbpDepot;

public class AllocationTesterTest {
	@Test
	public void allocationLastsTheHoursGiven() throws Exception {
		// The depot is started first and its port is read back, so the address handed to main is
		// the one it listens on.
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		File data = File.createTempFile("alloc", ".bin");
		Files.write(data.toPath(), new byte[1024]);
		// The log level and System.err are saved so the finally can put them back, whatever state
		// main leaves them in.
		Log.Level level = Log.getLogLevel();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			AllocationTester.main(new String[] { "127.0.0.1:" + depot.getPort(), "1", "y", "1", data.getPath(), "1" });
		} finally {
			System.setErr(err);
			Log.setLogLevel(level);
		}
		Matcher manage = Pattern.compile("ibp://\\S+/MANAGE").matcher(log.toString());
		assertTrue(log.toString(), manage.find());
		int left = new Connection().manage(new Capability(manage.group()), new IbpProtocol.IbpTimer(10, 10), IbpProtocol.ManageCommand.IBP_PROBE,
				IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null).getIbpAttributes().getDuration();
		// A one-hour allocation has at most 3600 seconds left, and the 100-second slack covers the
		// time the run itself took.
		assertTrue("seconds left " + left, left > 3500 && left <= 3600);
		data.delete();
		depot.stop();
	}
}
