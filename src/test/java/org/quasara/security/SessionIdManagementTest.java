/*
 * With a 2000 ms timeout, a second login at about 1000 ms should keep the session valid at 2300
 * ms, past the first login's expiry at 2000 ms, and expired by 3500 ms.
 */
package org.quasara.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quasara.util.EncryptDecryptModule;

public class SessionIdManagementTest {
	@Test
	public void aSecondLoginOutlivesTheFirstOnesTimeout() throws Exception {
		SessionIdManagement sm = new SessionIdManagement(2000);
		sm.addSessionIdInMap("u", "ip");
		Thread.sleep(1000);
		String session = new EncryptDecryptModule().encrypt(sm.addSessionIdInMap("u", "ip"));
		Thread.sleep(1300);
		assertTrue(sm.validateSessionId(session, "ip", "u"));
		Thread.sleep(1200);
		assertFalse(sm.validateSessionId(session, "ip", "u"));
	}
}
