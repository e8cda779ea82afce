package org.quasara.lserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.util.Password;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Depot;
import standin.IbpDepot;
import standin.LookupService;

public class LookupNamespaceRequestsTest {
	/**
	 * Sorts in place and returns the text form, so listings compare as strings.
	 */
	private static String sorted(Vector<String> names) {
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void namespaceOnTheLookupNodeOutlivesTheLserver() throws Exception {
		LookupService node = new LookupService(0).start();
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		LserverFixture f = new LserverFixture(node.getPort());
		f.formatAndLogin();
		String root = LserverFixture.ROOT;
		assertTrue(f.api.mkDir("/", "d", root));
		assertTrue(f.api.mkDir("/d", "sub", root));
		DataMapping m = new DataMapping();
		m.add(new IntegerMetadata("exnode_offset", 0));
		m.add(new IntegerMetadata("logical_length", 5));
		// The mapping's logical_length of 5 is what the snapshot later reports as size="5".
		m.setAllocation(new Depot("127.0.0.1", depot.getPort()).allocateSoftByteArray(10000, 3600, 5));
		Exnode ex = new BasicExnode();
		ex.mappings().add(m);
		assertTrue(f.api.putExnode("/d/sub", "f", new ExnodeFileDescriptor(ex).toString(), root));
		// /d/sub still holds f, so the non-recursive delete is refused.
		assertTrue(!f.api.delete("/d", "sub", root, false));
		assertEquals("[., .., f]", sorted(f.api.ls("/d/sub", root)));
		assertEquals("<directory name=\"/d\"><directory name=\"sub\"><file name=\"f\" size=\"5\"></file></directory></directory>",
				f.api.getFSSnapshot("/d", root));

		// The second fixture shares the lookup node but has a fresh local directory. lstore_root
		// logs in without formatting again and sees /d/sub.
		LserverFixture restarted = new LserverFixture(node.getPort());
		assertTrue(restarted.api.initialLogin(restarted.uri, root, Password.getMD5hashPassword("changeme"), LserverFixture.IP, null, null));
		assertEquals("[., .., sub]", sorted(restarted.api.ls("/d", root)));
		// an lserver built on the lookup node with the constructor sees the same namespace
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// RunLserver built directly on the lookup node's port, on a free port found the same way
		// as in the fixture.
		Thread built = new Thread(new RunLserver("localhost", port, LserverFixture.IP, node.getPort(), null));
		built.setDaemon(true);
		built.start();
		Vector<String> names = null;
		// Retries the listing while it gives null, up to 50 times, 100 ms apart, giving the new
		// lserver time to start.
		for (int i = 0; names == null && i < 50; i++) {
			Thread.sleep(100);
			names = new LserverFixture.Client(port).ls("/d", root);
		}
		assertEquals("[., .., sub]", sorted(names));
		// The recursive delete of /d through the second lserver leaves the root with only "." and
		// "..".
		assertTrue(restarted.api.delete("/", "d", root, true));
		assertEquals("[., ..]", sorted(restarted.api.ls("/", root)));
		depot.stop();
		node.close();
	}

	@Test
	public void anOrdinaryUserReadsThroughAGrantedAttributeOnly() throws Exception {
		LookupService node = new LookupService(0).start();
		LserverFixture f = new LserverFixture(node.getPort());
		f.formatAndLogin();
		LserverFixture.Client api = f.api;
		String root = LserverFixture.ROOT;
		String xml = new ExnodeFileDescriptor(new BasicExnode()).toString();
		assertTrue(api.putExnode("/", "f", xml, root));
		assertTrue(api.addUser("joe", Password.getMD5hashPassword("pw"), root));
		assertTrue(api.addUserAttributeToList("staff", root) && api.addUserAttributeToList("guest", root));
		assertTrue(api.addProtectedObjectAttribute("p", root) && api.addPOAFile("/f", "p", root));
		assertTrue(api.addPermission("r", "p", "staff", root));
		// guest has no permission on p, so joe still cannot read. Adding staff, which holds "r" on
		// p, lets him read.
		assertTrue(api.addUserAttribute("guest", "joe", root));
		assertNull(api.getExnode("/", "f", "joe"));
		assertTrue(api.addUserAttribute("staff", "joe", root));
		assertEquals(xml, api.getExnode("/", "f", "joe"));
		node.close();
	}
}
