/*
 * Fills a PersistentList in a new temporary directory with "Aa", "x", "Aa" and checks that lookups
 * and removal go by equals; "BB", a different string with a colliding hash, is neither found nor
 * removed.
 */
package org.quasara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PersistentListTest {
	/** "Aa" and "BB" have the same hash code. */
	@Test
	public void elementsAreFoundByEqualityNotByHashCode() throws Exception {
		PersistentList<String> list = new PersistentList<String>(Files.createTempDirectory("list").toString());
		list.add("Aa");
		list.add("x");
		list.add("Aa");
		assertEquals(1, list.indexOf("x"));
		assertEquals(2, list.lastIndexOf("Aa"));
		assertFalse(list.contains("BB"));
		assertFalse(list.remove("BB"));
		assertTrue(list.remove("x"));
		// Removing "x" leaves the two "Aa" entries in their original order.
		assertEquals(Arrays.asList("Aa", "Aa"), Arrays.asList(list.toArray()));
	}
}
