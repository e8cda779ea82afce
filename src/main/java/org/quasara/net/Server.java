package org.quasara.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.quasara.util.Log;

/**
 * This is the server main, infrastructure for processing going into LStore back end.
 * 
 */

public class Server {

    protected final TransactionFactory factory;

    public Server(TransactionFactory factory) {
    	this.factory = factory;
    }

    /**
     * Gets the transaction factory for this server. For subclasses to use when overriding serve().
     */
    protected TransactionFactory getFactory() {
    	return factory;
    }     
    
    public void serve(int port) throws IOException {
		ServerSocket ss = new ServerSocket(port);

		// A failure on one accept or hand-off is logged and the loop keeps accepting.
		while (true) {
		    try {
			    Socket s = ss.accept();
			    // Disables Nagle's algorithm so small replies go out without delay.
			    s.setTcpNoDelay(true);
				ServerConnectionPool.addPersistentSocket(s, factory);
		    } catch (Exception e) {
		    	Log.fatal("Server died badly..." + e.getMessage());
		    	e.printStackTrace();
		    } catch (Throwable t) {
		    	Log.fatal("Throwable caught - server dead");
				t.printStackTrace();
			}
		}
		
    }
}
