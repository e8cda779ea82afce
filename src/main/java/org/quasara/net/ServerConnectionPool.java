package org.quasara.net;

import java.net.Socket;

/**
 * Serves each persistent connection on its own thread, so a client that keeps its socket open
 * never holds up the others.
 */
public class ServerConnectionPool {

	public static void addPersistentSocket(Socket s, TransactionFactory factory) {
		Thread t = new Thread(new PooledConnectionThread(s, factory), "connection " + s.getRemoteSocketAddress());
		t.setDaemon(true);
		t.start();
	}
}
