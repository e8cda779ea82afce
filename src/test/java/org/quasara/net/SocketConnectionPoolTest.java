/*
 * Tests the shared SocketConnectionPool, BaseConnection and SocketUtil against local
 * ServerSockets. It covers what a refused connect does to the pool counters, whether sockets
 * closed by closeConnections are lent again, whether a request on a dropped socket leaves that
 * socket behind, and whether read_buffer waits for a split write.
 */
package org.quasara.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketConnectionPoolTest {
	@Test
	public void refusedConnectsAreDroppedAndClosedConnectionsAreNotLentAgain() throws Exception {
		// The pool is shared, so its counters are compared against values taken before the test
		// instead of against zero.
		SocketConnectionPool pool = SocketConnectionPool.getPool();
		InetSocketAddress refused;
		// Closing the server right away leaves a port that nothing listens on, so connecting to it
		// is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			refused = new InetSocketAddress("127.0.0.1", s.getLocalPort());
		}
		int total = pool.getTotalConns(), used = pool.getUsedConns();
		try {
			pool.getConnection(refused, 1);
			fail("connected to a closed port");
		} catch (IOException e) {
		}
		assertEquals(total, pool.getTotalConns());
		assertEquals(used, pool.getUsedConns());

		try (ServerSocket server = new ServerSocket(0)) {
			InetSocketAddress addr = new InetSocketAddress("127.0.0.1", server.getLocalPort());
			// Lending and releasing one connection leaves an idle socket in the pool; after
			// closeConnections the next loan to the same address is expected to be an open socket.
			pool.release(pool.getConnection(addr, 1));
			pool.closeConnections();
			Socket c = pool.getConnection(addr, 1);
			assertFalse(c.isClosed());
			pool.releaseWithPrejudice(c);
		}
	}

	/** The server drops the first connection: the next request gets a new one, not the dead socket. */
	@Test
	public void aFailedRequestLeavesNoSocketInThePool() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Thread peer = new Thread(() -> {
				try {
					// The peer closes the first connection without answering, then echoes a single
					// request back on the second one.
					server.accept().close();
					try (Socket s = server.accept()) {
						Request.read(s.getInputStream()).write(s.getOutputStream());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			peer.start();
			BaseConnection conn = new BaseConnection(new InetSocketAddress("127.0.0.1", server.getLocalPort()));
			Request req = new Request();
			req.setRequest("echo");
			try {
				conn.sendRequest(req);
				fail("a dropped connection answered");
			} catch (IOException e) {
			}
			// The retry succeeds only if the pool opened a new socket instead of handing back the
			// dropped one.
			assertEquals("echo", conn.sendRequest(req).getRequest());
			peer.join();
		}
	}

	@Test
	public void readBufferWaitsForEveryByte() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket c = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			// The writer sends "abc", waits 200 ms, then sends "def"; a read that returned after
			// the first chunk would hold only three of the six bytes.
			Thread writer = new Thread(() -> {
				try {
					OutputStream out = peer.getOutputStream();
					out.write("abc".getBytes());
					out.flush();
					Thread.sleep(200);
					out.write("def".getBytes());
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			writer.start();
			assertArrayEquals("abcdef".getBytes(), SocketUtil.read_buffer(c, 6));
			writer.join();
		}
	}
}
