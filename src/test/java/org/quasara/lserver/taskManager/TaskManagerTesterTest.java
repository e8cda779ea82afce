/*
 * Writes a 2500-byte file to an in-process IbpDepot through Writer and stores the resulting exnode
 * as file "f" under lstore/filesystem/a of a temporary catalog root. It then runs
 * TaskManagerTester on that root and probes every mapping's allocation on the depot until each
 * reports about sixty days left.
 */
package org.quasara.lserver.taskManager;

import static org.junit.Assert.assertTrue;

import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.DepotList;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.BasicExnode;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;
import org.quasara.loci.Writer;
import org.quasara.loci.XmlToExnode;

import standin.IbpDepot;

public class TaskManagerTesterTest {
	@Test
	public void catalogPassWarmsEveryFileToSixtyDays() throws Exception {
		// Port 0 lets the depot take a free port, which is read back through getPort when the
		// depot list is built.
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		File root = Files.createTempDirectory("catalog").toFile();
		File dir = new File(root, "lstore/filesystem/a");
		dir.mkdirs();
		File data = new File(root, "data");
		Files.write(data.toPath(), new byte[2500]);
		DepotList list = new DepotList();
		list.add(new Depot[] { new Depot("127.0.0.1", depot.getPort()) });
		BasicExnode exnode = new BasicExnode();
		Writer.write(exnode, data.getPath(), 1000, 1, 300, 1, list, null);
		ExnodeUtil.putExnodeOnLocalFile(XmlToExnode.fromExnode(exnode), dir.getPath(), "f");

		// The tester is given the catalog root only through this property, so it must be set
		// before runTest.
		System.setProperty("lstore.catalog", root.getPath());
		new TaskManagerTester().runTest();

		IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(10, 10);
		for (Mapping m : exnode.mappings()) {
			int left = 0;
			// Sixty days is 60 × 86400 = 5,184,000 seconds; the threshold 5,183,990 allows 10
			// seconds for time that passes between warming and probing. The loop polls at most 100
			// times, 100 ms apart, which gives the warming about 10 seconds to show up.
			for (int i = 0; i < 100 && left < 5183990; i++) {
				Thread.sleep(100);
				left = new Connection().manage(m.getAllocation().getManageCapability(), timer, IbpProtocol.ManageCommand.IBP_PROBE,
						IbpProtocol.CapabilityTypes.IBP_MANAGECAP, null).getIbpAttributes().getDuration();
			}
			assertTrue("seconds left " + left, left >= 5183990);
		}
		depot.stop();
	}
}
