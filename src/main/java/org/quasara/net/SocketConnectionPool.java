package org.quasara.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;



/**
 * This class is responsible for managing a set of connection to a fixed set of
 * servers. Connections will be re-used whenever a service is used again.
 * 
 * Currently this might stink for multiple threads using a batch of L-Store
 * commands in rapid succession. The overhead associated with creating and
 * tossing sockets is pretty high.
 * 
 */

public class SocketConnectionPool {

	private final int MAX_CONNS = 1000;

	/**
	 * Idle sockets per server address; a socket lent out sits in usedConnectionList, not in its
	 * stack.
	 */
	private Map<InetSocketAddress, Stack<Socket>> connections = null;

	// stores the number of times a depot is requested
	private Map<InetSocketAddress, Integer> stats = null;

	private List<Socket> usedConnectionList = null;

	/**
	 * Sockets created minus sockets dropped; createConnection refuses new ones once this reaches
	 * MAX_CONNS.
	 */
	private int totalConns = 0;

	private static SocketConnectionPool pool = new SocketConnectionPool();

	private Object lock = new Object();

	private SocketConnectionPool() {
		connections = new HashMap<InetSocketAddress, Stack<Socket>>();
		stats = new HashMap<InetSocketAddress, Integer>();
		usedConnectionList = new Vector<Socket>();
	}

	public static SocketConnectionPool getPool() {
		return pool;
	}

	private void increaseConns() {
		totalConns++;
		Log.debug("totalConns in the pool is now"+totalConns);
	}

	private void decreaseConns() {
		totalConns--;
		Log.debug("totalConns in the pool is now"+totalConns);
	}

	/**
	 * Return a connection to the pool so that it can be reused. The connection
	 * must be currently open and have been requested via getConnection at
	 * sometime in the past.
	 */
	public void release(Socket c) {

		synchronized (lock) {
			try {
				if (c.isConnected() && !c.isClosed()) {
					 // InetSocketAddress equality compares the resolved address and port, so this
					 // rebuilt key matches the one getConnection stored under.
					 InetSocketAddress isa = new InetSocketAddress(c.getInetAddress(), c.getPort());
					connections.get(isa).push(c);
					Log.trace("returned  " + c + " to the pool");

				} else {
					decreaseConns();
					Log.trace( c + " was closed, removing it from the pool");
				}
				usedConnectionList.remove(c);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void releaseWithPrejudice(Socket c) {

		synchronized (lock) {
			try {
				decreaseConns();
				// The count drops even when close throws.
				c.close();
				Log.trace(c	+ " was closed with prejudice, removing it from the pool");
				usedConnectionList.remove(c);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Gets a connection and connects to the server.
	 */
	
	//WARNING--TCP connections HANG if the server drops unexpectely!!!  The problem is that there is no TCP timeout.. In general in the connection pool we
	//use the timeout SO_TIMEOUT, but this requires a connect at time t1 and a read at time t2.
	public Socket getConnection(InetSocketAddress server, int timeOutInSeconds)
			throws IOException {

		Socket conn = null;
		boolean newConn = false;

		synchronized (lock) {
			if (connections.containsKey(server)) {
				Stack<Socket> conns = connections.get(server);

				if (!conns.empty()) {
					conn = conns.pop();
					Log.trace( "reusing  " + conn);
				} else {
					conn = createConnection(timeOutInSeconds);
					newConn = true;
					increaseConns();
					Log.trace( "Adding new connection to this server :  " + conn);
				}

				// The entry exists whenever the server key does, since both are added together
				// below.
				stats.put(server, (stats.get(server) + 1));

			} else {
				conn = createConnection(timeOutInSeconds);
				newConn = true;
				increaseConns();
				stats.put(server, 1);
				Stack<Socket> newList = new Stack<Socket>();
				connections.put(server, newList);
				Log.trace("Creating new entry in the pool for this connection :  " + conn);

			}

			// Keeps one socket from being lent to two callers at once.
			if (usedConnectionList.contains(conn))
				throw new IOException(
						"Trying to use an already active connection");

			usedConnectionList.add(conn);
		}
		
		//a connect timeout is turned into an IOException so that getConnectionFromPool retries
		if (newConn){
			// Connecting happens outside the lock so a slow server does not stall other callers;
			// the socket is already counted and marked used.
			try {
				conn.connect(server, timeOutInSeconds * 1000);
			} catch (SocketTimeoutException e){
				releaseWithPrejudice(conn);
				throw new IOException("Could not connect to "+server+" in "+timeOutInSeconds +" seconds.");
			} catch (IOException e){
				releaseWithPrejudice(conn);
				throw e;
			}
			
		}
		return conn;
	}

	/**
	 * Creates a new, not yet connected socket with the given read timeout.
	 */
	private Socket createConnection(int timeOutInSeconds) throws IOException {
		// Checked under the caller's lock, so the count and the cap stay consistent.
		if (totalConns >= MAX_CONNS)
			throw new IOException("Max number of connections reached!");
		
		Socket s = new Socket();
		s.setTcpNoDelay(true);
		//Added so that it is timeout
		s.setSoTimeout(timeOutInSeconds*1000);
		return s;
	}

	/**
	 * Closes all the connections in this pool.
	 * 
	 */
	public void closeConnections() {
		synchronized (lock) {
			// Only sockets resting in the stacks are closed and dropped; lent-out ones are untouched.
			for (Stack<Socket> s : connections.values()) {
				for (Socket c : s) {
					SocketUtil.close_socket(c);
					decreaseConns();
				}
				s.clear();
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");

		sb.append("\n-------------\n");
		for (List<Socket> sublist : connections.values()) {
			for (Socket conn : sublist) {
				sb.append(conn.toString() + "\n");
			}
		}
		sb.append(totalConns + " Connections in pool. " + usedConnectionList.size() + " used.\n");
		sb.append("-------------\n");

		return sb.toString();
	}

	/*
	 * Just a wrapper in case the static interface is used.
	 */
	public static Socket getConnectionFromPool(InetSocketAddress addr, int timesToRetry)
		throws IOException {
		Socket s = null;
		int retries = 0;
		// Pauses run 500, 1000, 2000 ms and so on, one after every failure; eight failures wait
		// 127.5 s in total.
		long time = 500;
		// An unresolved address fails at once, without retries.
		if (addr.isUnresolved()){
			 throw new IOException("Could not find server "+addr.getHostName());
		}
		while (retries < timesToRetry) {
			try {
				s = getPool().getConnection(addr, LStoreSettings.IBP_SOCKET_TO);
				return s;
			} catch (IOException e) {
				retries++;
				try {
					Thread.sleep(time);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				time = time * 2;
			}
		}
		Log.error("Could not get a connection");
		throw new IOException("could not connect to server");
		
	}

	public int getTotalConns(){
		return totalConns;
	}

	public int getUsedConns(){
		return usedConnectionList.size();
	}

	public String getStats() {
		StringBuffer out = new StringBuffer("");
		for(InetSocketAddress addr: stats.keySet()){
			out.append(addr +": " + stats.get(addr));
			out.append("\n");
		}
		return out.toString();
	}
}
