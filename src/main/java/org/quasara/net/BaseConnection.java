package org.quasara.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class holds the address of an rpc-server and sends requests to it over pooled socket connections.
 * 
 */

public class BaseConnection implements Serializable {

	private static final long serialVersionUID = -2527081409463488134L;

	private final static int MAX_CONNECTION_ATTEMPTS = 8;
	
	protected final InetSocketAddress socketAddress;

	public BaseConnection(InetSocketAddress sa) {
		this.socketAddress = sa;
	}



	private Socket getConnection() throws IOException {
		// Retries up to MAX_CONNECTION_ATTEMPTS times, pausing 500 ms after the first failure and
		// doubling the pause each time.
		return SocketConnectionPool.getConnectionFromPool(socketAddress,MAX_CONNECTION_ATTEMPTS);
	}

	protected Request sendRequest(Request req) throws UnknownHostException,
			IOException {

		Socket conn;
		//throws IOException
		conn = getConnection();
		Request res = null;

		try {
			// get our ip address and add it to the request
			String ipAddress = (conn.getLocalAddress()).getHostAddress();
			// The address is read from the socket actually used, so it names the local interface
			// that reached this server.
			req.addAttribute(RequestAttributeNames.ATTRIBUTE_IPADDRESS,
					ipAddress);

			req.write(conn.getOutputStream());

			res = Request.read(conn.getInputStream());
		} catch (IOException e) {
			// A socket whose request failed may be dead or hold a late reply, so it is not reused.
			SocketUtil.close_socket(conn);
			throw e;
		} finally {
			// Runs whether or not the write or read throws, so the socket always leaves the used
			// list.
			releaseConnection(conn);
		}
		
		return res;
	}

	protected void releaseConnection(Socket conn) {
		SocketConnectionPool.getPool().release(conn);
	}

}
