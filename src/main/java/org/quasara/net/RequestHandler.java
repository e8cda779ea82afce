package org.quasara.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;

/**
 * This is the request handler that is to be used by the server. This implementation of the request handler offloads all
 * the real work to an implementation class. This handler deals with the general stuff (dodging exceptions, establishing
 * the input and output streams, etc).
 * 
 * One of these handlers is created for every request read from a connection. Multiple requests may be received on
 * the same connection, so the socket is shared between handlers.
 * 
 */

public class RequestHandler implements Runnable {

	protected final Socket sock;

	protected Request req;
	
	protected final TransactionFactory implementationFactory;

	public RequestHandler(Socket sock, TransactionFactory implementationFactory) throws IOException {
		this.sock = sock;
		this.implementationFactory = implementationFactory;

		// The blocking read happens here; its IOException reaches the caller, which ends that
		// connection's loop.
		req = Request.read(sock.getInputStream());
	}


	protected OutputStream getOutputStream() throws IOException {
		return sock.getOutputStream();
	}


	public void handleRequest() throws Exception {
	    if (req == null) return;
	    Request result = null;
	    Transaction t = implementationFactory.getTransaction(req);
	    boolean isPooled = false;
	    
	    // Without a transaction nothing is written back for this request.
	    if (t == null) return;

	    
	    t.begin();
	    try {
	    	result = t.perform();
	    	t.commit();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	result = LStoreRequests.createBasicReply(false);
	    	t.rollback();
	    } catch (Throwable e) {
	    	result = LStoreRequests.createBasicReply(false);
	    	Log.error("Caught a throwable while running perform!!!");
	    	e.printStackTrace();
	    }

	    // Write failures are only logged, so the connection loop goes on to read the next request.
	    try {
	    	result.write(getOutputStream());
	    } catch (Throwable e) {
	    	Log.error("Caught a throwable while running result.write!!!");
	    	e.printStackTrace();
	    }
	}

	public void run() {
		try {
			handleRequest();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

}
