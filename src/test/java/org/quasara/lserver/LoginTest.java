/*
 * Runs the login sequence on one fresh lserver. Before formatting, bootstrap login without a key
 * fails and login with the key succeeds. On the unformatted server, another user cannot format,
 * and lstore_root cannot log in. After formatting, a session id logs in, an altered id does not,
 * and logout ends the session.
 */
package org.quasara.lserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.quasara.util.Password;

public class LoginTest {
	@Test
	public void bootstrapFormatsThenRootLogsInAndOut() throws Exception {
		LserverFixture f = new LserverFixture();
		String ip = LserverFixture.IP, root = LserverFixture.ROOT;
		assertFalse(f.api.initialLogin(f.uri, "bootstrap", null, ip, null, null));
		assertTrue(f.bootstrapLogin());
		assertFalse(f.api.initializeFileSystem("someone"));
		assertFalse(f.api.initialLogin(f.uri, root, Password.getMD5hashPassword("changeme"), ip, null, null));

		String session = f.formatAndLogin();
		// (?s) lets . match line breaks, so any CR or LF anywhere in the session id makes this
		// match.
		assertFalse(session.matches("(?s).*[\r\n].*"));
		assertFalse(f.api.initialLogin(f.uri, root, Password.getMD5hashPassword("wrong"), ip, null, null));
		assertTrue(f.api.login(f.uri, root, session, ip, null, null));
		assertFalse(f.api.login(f.uri, root, "x" + session, ip, null, null));
		assertTrue(f.api.logout(f.uri, root, session, ip));
		assertFalse(f.api.login(f.uri, root, session, ip, null, null));
	}
}
