package org.quasara.net;

import java.io.IOException;
import java.net.Socket;

public class PooledConnectionThread implements Runnable {

	private final TransactionFactory factory;
	private final Socket s;


	public PooledConnectionThread(Socket sock, TransactionFactory f) {
		s = sock;
		factory = f;
    }
    
    /**
     * Continue to process requests on this same socket until it closes. 
     */
    public void run() {
	boolean done = false;
	try {
	    // Each RequestHandler reads one request in its constructor; an IOException there,
	    // including end of stream, ends the loop.
	    while (!done) {

		try {
		    RequestHandler r = new RequestHandler(s,factory);
		    r.run();
		} catch (IOException e) {
		    // TODO: Might have to do some filtering about this.
		    // Some connection closed messages are NOT errors.
		    done = true;
		}
	    }
	} finally {
	    // The socket is closed here only, after the last request on it.
	    SocketUtil.close_socket(s);
	}

    }

}
