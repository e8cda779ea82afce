package org.quasara.lserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.net.Request;
import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.IbpBlock;
import org.quasara.util.Stat;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.ibp.Capability;
import edu.utk.cs.loci.ibp.Depot;
import standin.IbpDepot;

public class NamespaceRequestsTest {
	private static Vector<String> sorted(Vector<String> names) {
		Collections.sort(names);
		return names;
	}

	@Test
	public void directoriesExnodesMovesDeletesAndSnapshot() throws Exception {
		LserverFixture f = new LserverFixture();
		f.formatAndLogin();
		LserverFixture.Client api = f.api;
		String root = LserverFixture.ROOT;
		IbpDepot depot = new IbpDepot(0);
		depot.start();

		assertTrue(api.mkDir("/", "d", root));
		assertTrue(api.mkDir("/d", "sub", root));
		// Making a directory under a missing parent fails.
		assertFalse(api.mkDir("/none", "x", root));

		DataMapping m = new DataMapping();
		m.add(new IntegerMetadata("exnode_offset", 0));
		m.add(new IntegerMetadata("logical_length", 5));
		m.setAllocation(new Depot("127.0.0.1", depot.getPort()).allocateSoftByteArray(10000, 3600, 5));
		m.write("hello".getBytes(), 10000, 5);
		Exnode ex = new BasicExnode();
		ex.mappings().add(m);
		String xml = new ExnodeFileDescriptor(ex).toString();
		assertTrue(api.putExnode("/d", "f", xml, root));
		assertEquals(xml, api.getExnode("/d", "f", root));

		Stat st = api.stat("/d", "f", root);
		assertFalse(st.get_mode().isdir());
		// The size comes from the mapping's logical_length of 5.
		assertEquals(5, st.get_size());
		assertTrue(api.stat("/", "d", root).get_mode().isdir());
		assertNull(api.stat("/d", "none", root));

		// Listings from this local-disk namespace hold no "." or "..", unlike those over the
		// lookup node.
		assertEquals(Arrays.asList("f", "sub"), sorted(api.ls("/d", root)));
		// A version 1 "get directory list" request, built by hand, returns the names as one
		// newline-separated payload.
		Request v1 = new Request();
		v1.setRequest("get directory list");
		v1.addAttribute("version", "1");
		v1.addAttribute("loginid", root);
		v1.addAttribute("path", "/d");
		Vector<String> names = new Vector<String>(Arrays.asList(api.send(v1).getAttribute("payload").split("\n")));
		assertEquals(Arrays.asList("f", "sub"), sorted(names));
		assertNull(api.ls("/none", root));

		// Moves f from /d into /d/sub under the name g. The exnode text stays the same.
		assertTrue(api.renameFile("/d", "f", "/d/sub", "g", root));
		assertEquals(Arrays.asList("sub"), api.ls("/d", root));
		assertEquals(xml, api.getExnode("/d/sub", "g", root));
		assertEquals("<directory name=\"/d\"><directory name=\"sub\"><file name=\"g\" size=\"5\"></file></directory></directory>",
				api.getFSSnapshot("/d", root));
		assertTrue(api.mkDir("/d", "a&\"<b", root));
		// The name a&"<b appears in the snapshot escaped as &amp;, &quot; and &lt;.
		assertEquals("<directory name=\"/d/a&amp;&quot;&lt;b\"></directory>", api.getFSSnapshot("/d/a&\"<b", root));

		// a confirmed slice the lserver did not allocate leaves the file as it was
		CompletedSliceList slices = new CompletedSliceList(1);
		slices.addCompletedTask(new IbpBlock(new Capability("ibp://127.0.0.1:1/0#a/1/WRITE"), 0, 5));
		assertFalse(api.sendCompletedUpload("g", "/d/sub", 3600, 0, slices, root, null));
		assertEquals(xml, api.getExnode("/d/sub", "g", root));

		assertTrue(api.delete("/d/sub", "g", root, false));
		// Deleting the file also frees its allocation, so reading the old mapping from the depot
		// must throw.
		try {
			m.read(10000, 5, 0, 0);
			fail("the deleted file's allocation is still on the depot");
		} catch (Exception expected) {
		}
		assertTrue(api.putExnode("/d/sub", "h", xml, root));
		// The recursive delete removes /d together with /d/sub and its file h, leaving the root
		// empty.
		assertTrue(api.delete("/", "d", root, true));
		assertEquals(Arrays.asList(), api.ls("/", root));
		depot.stop();
	}
}
