package org.quasara.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.ExnodeUtil;
import org.quasara.util.Key;
import org.quasara.util.LstoreFile;
import org.quasara.util.Value;

import standin.LookupService;

public class LookupNamespaceTest {
	private static LookupService node;
	private static InetSocketAddress addr;
	private static LookupNamespace ns;

	@BeforeClass
	public static void startNode() throws Exception {
		node = new LookupService(0).start();
		addr = new InetSocketAddress("127.0.0.1", node.getPort());
		ns = new LookupNamespace(addr);
		// The empty path is the namespace root, the same path deleteAndRecursiveDelete lists to
		// check that /r is gone.
		ns.makeDirectory(new LstoreFile(""));
	}

	@AfterClass
	public static void stopNode() throws Exception {
		node.close();
	}

	/**
	 * Lists a directory as user "u" and sorts the names in place. The asserts then do not depend
	 * on the order returned, and the listings include "." and "..".
	 */
	private static Vector<String> sortedLs(String dir) throws Exception {
		Vector<String> names = ns.ls(new LstoreFile(dir), "u");
		Collections.sort(names);
		return names;
	}

	@Test
	public void connectorRangesIncludeBothEndsAndNullRemoves() {
		// Keys 11, 12 and 13 are stored. getKeys(k1, k3) returns all three, so both ends of a
		// range are included.
		Connector c = new LookupBase(addr).getConnection();
		Key k1 = new Key(BigInteger.valueOf(11)), k2 = new Key(BigInteger.valueOf(12)), k3 = new Key(BigInteger.valueOf(13));
		c.putValue(k1, new Value("a"));
		c.putValue(k2, new Value("b"));
		c.putValue(k3, new Value("c"));
		assertEquals(3, c.getKeys(k1, k3).size());
		assertEquals("b", c.getValues(k2, k3).get(k2).getValue());
		// Storing Value.Null removes the key: getValue then gives null, and the same range holds
		// only 2 entries.
		c.putValue(k2, Value.Null);
		assertNull(c.getValue(k2));
		assertEquals(2, c.getValues(k1, k3).size());
	}

	@Test
	public void mkdirLsStat() throws Exception {
		ns.makeDirectory(new LstoreFile("/m"));
		ns.makeDirectory(new LstoreFile("/m/d"));
		ns.nameFile(new LstoreFile("/m/f"), "u");
		assertEquals("[., .., d, f]", sortedLs("/m").toString());
		assertTrue(ns.stat(new LstoreFile("/m/d"), "u").get_mode().isdir());
		assertTrue(ns.stat(new LstoreFile("/m/f"), "u").get_mode().isreg());
		// "/m/d/.." resolves to /m, so its listing matches the one above.
		assertEquals("[., .., d, f]", sortedLs("/m/d/..").toString());
		assertNull(ns.stat(new LstoreFile("/m/nope"), "u"));
		// Making an existing directory again must throw.
		try {
			ns.makeDirectory(new LstoreFile("/m/d"));
			fail("made a directory twice");
		} catch (Exception expected) {
		}
	}

	@Test
	public void exnodeWrittenUnderANameReadsBack() throws Exception {
		LookupStorage storage = new LookupStorage(addr);
		ns.makeDirectory(new LstoreFile("/x"));
		// The expected XML comes from a second exnode built with the same arguments. The equality
		// check below therefore relies on createExnodeWithParity(0, 1) serializing the same way
		// each time.
		String xml = new ExnodeFileDescriptor(ExnodeUtil.createExnodeWithParity(0, 1)).toString();
		// nameFile returns the file ID that storage writes under, and getFileID below looks it up
		// again by path.
		storage.write(ns.nameFile(new LstoreFile("/x/f"), "u"), new ExnodeFileDescriptor(ExnodeUtil.createExnodeWithParity(0, 1)), "u");
		assertEquals(xml, storage.read(ns.getFileID(new LstoreFile("/x/f"))).toString());
	}

	@Test
	public void deleteAndRecursiveDelete() throws Exception {
		ns.makeDirectory(new LstoreFile("/r"));
		ns.makeDirectory(new LstoreFile("/r/s"));
		ns.makeDirectory(new LstoreFile("/r/s/t"));
		ns.nameFile(new LstoreFile("/r/s/f"), "u");
		ns.nameFile(new LstoreFile("/r/g"), "u");
		ns.delete(new LstoreFile("/r/g"), "u", null);
		assertNull(ns.stat(new LstoreFile("/r/g"), "u"));
		try {
			// deleteName refuses a directory that still holds f and t, and the listing afterwards
			// shows both are intact.
			ns.deleteName(new LstoreFile("/r/s"), "u");
			fail("deleted a directory that is not empty");
		} catch (Exception expected) {
		}
		assertEquals("[., .., f, t]", sortedLs("/r/s").toString());
		// The recursive delete removes /r with everything below it. Remaking /r afterwards gives
		// an empty directory, so no old entries remain under that path.
		ns.recursiveDelete(new LstoreFile("/r"), "u", null);
		assertNull(ns.stat(new LstoreFile("/r"), "u"));
		assertTrue(!ns.ls(new LstoreFile(""), "u").contains("r"));
		ns.makeDirectory(new LstoreFile("/r"));
		assertEquals("[., ..]", sortedLs("/r").toString());
	}
}
