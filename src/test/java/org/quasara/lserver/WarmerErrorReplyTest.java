/*
 * Starts an LServer on a free port in a daemon thread, using a task manager factory built from
 * null and empty arguments, then sends one "ls" request through the fixture client and expects the
 * reply's error_status attribute to be "error".
 */
package org.quasara.lserver;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;
import org.quasara.core.LstoreTaskManagerImplementationFactory;
import org.quasara.net.Request;

public class WarmerErrorReplyTest {
	// the server RunWarmer starts: an LServer over LstoreTaskManagerImplementationFactory
	@Test
	public void everyRequestGetsAnErrorReply() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port; the socket is closed again so that
		// serve can bind that same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		LServer ls = new LServer(new LstoreTaskManagerImplementationFactory(null, null, "", null));
		Thread t = new Thread(() -> {
			try {
				ls.serve(port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread lets the JVM exit even though serve keeps running after the test ends.
		t.setDaemon(true);
		t.start();
		Request req = new Request();
		req.setRequest("ls");
		req.addAttribute("loginid", "lstore_root");
		assertEquals("error", new LserverFixture.Client(port).send(req).getAttribute("error_status"));
	}
}
