/*
 * Sends file-transfer status reports from the client. report logs each transfer locally, then
 * wraps the whole collection as serialized request data along with a time stamp in seconds. It
 * sends the request through the inherited sendRequest and returns true only when the reply's
 * status is OK.
 */
package org.quasara.client;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;

import org.quasara.net.BaseConnection;
import org.quasara.net.Request;
import org.quasara.util.LStoreRequests;
import org.quasara.util.Log;
import org.quasara.util.Value;

public class VisualizationConnector extends BaseConnection {
private static final long serialVersionUID = 0L;
	
	public VisualizationConnector(InetSocketAddress sa) {
		super(sa);
	}

	public boolean report(Collection<FileTransferStatus> status) {
		Request req = new Request();
		for(FileTransferStatus fts : status){
			Log.info(fts.getReport());
		}
		req.setRequest("visualization report file transfer status");
		// The cast requires the caller's collection to be Serializable; if it is not, a
		// ClassCastException is thrown here.
		req.setData(new Value((Serializable)status));
		// Dividing milliseconds by 1000 gives whole seconds, which the server parses as a long.
		req.addAttribute("time stamp value", Long.toString(System.currentTimeMillis()/1000l));
		try {
			Request response = sendRequest(req);
			if (LStoreRequests.statusOK(response)) {
				Log.info("Status OK - data reported");
					return true;
			}
			else {
				Log.info("Oops...status of file transfer data report bad");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
				
		
		// A bad status and a network error both end here with false; their exceptions are printed,
		// not rethrown.
		return false;
	}
}
