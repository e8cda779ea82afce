/*
 * Checks that RunLserver.setUpFromCommandLine returns false for a help request and for a --my-name
 * value with no port or a non-numeric port, and returns true for the namespace flag with a full
 * host:port.
 */
package org.quasara.lserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunLserverTest {
	@Test
	public void helpAndBadServerNamesStartNothing() {
		assertFalse(new RunLserver().setUpFromCommandLine(new String[] {"--help", "--localFs-namespace"}));
		assertFalse(new RunLserver().setUpFromCommandLine(new String[] {"--my-name", "localhost"}));
		assertFalse(new RunLserver().setUpFromCommandLine(new String[] {"--my-name", "localhost:port"}));
		assertTrue(new RunLserver().setUpFromCommandLine(new String[] {"--localFs-namespace", "--my-name", "localhost:2702"}));
	}
}
