/*
 * Writes 3000 zero bytes to one local IbpDepot with Writer, saves the resulting exnode as an .xnd
 * file and runs WarmTester on that file. Afterwards a probe of each mapping's allocation must show
 * more than 5183990 seconds left. That is just under 5184000, or 60 × 86400, sixty days.
 */
package org.quasara.debug;

import static org.junit.Assert.assertTrue;

import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.DepotList;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.Mapping;
import org.quasara.loci.Writer;
import org.quasara.loci.XmlToExnode;

import standin.IbpDepot;

public class WarmTesterTest {
	@Test
	public void allocationsLastSixtyDaysAfterWarming() throws Exception {
		// Port 0 lets the depot pick a free port, which is read back through getPort for the depot
		// list.
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		File data = File.createTempFile("warm", ".bin");
		Files.write(data.toPath(), new byte[3000]);
		DepotList list = new DepotList();
		list.add(new Depot[] { new Depot("127.0.0.1", depot.getPort()) });
		BasicExnode exnode = new BasicExnode();
		Writer.write(exnode, data.getPath(), 1000, 1, 100, 1, list, null);
		File xnd = new File(data.getPath() + ".xnd");
		// WarmTester reads the exnode only from this file, so the XML must be written before it
		// runs.
		Files.write(xnd.toPath(), XmlToExnode.fromExnode(exnode).getBytes());

		new WarmTester(new String[] { xnd.getPath() }).executeTest();

		IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(10, 10);
		for (Mapping m : exnode.mappings()) {
			int left = new Connection().manage(m.getAllocation().getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_PROBE,
					IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null).getIbpAttributes().getDuration();
			assertTrue("seconds left " + left, left > 5183990);
		}
		data.delete();
		xnd.delete();
		depot.stop();
	}
}
