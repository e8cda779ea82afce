/*
 * perform reads the IBP host and port from the request, checks that address against this depot's
 * IBP list, and tries a TCP connect. The reply is always a success; its status attribute says
 * whether the depot is available.
 */
package org.quasara.ldepot;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.quasara.net.Request;
import org.quasara.net.RequestAttributeNames;
import org.quasara.net.Transaction;
import org.quasara.util.LStoreRequests;
import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;

/**
 * Answers "get depot status": a named IBP depot of this ldepot is available when it accepts a
 * connection.
 */
public class PingDepotTransaction implements Transaction {
	private final Request request;
	private final Depot depot;

	public PingDepotTransaction(Request request, Depot depot) {
		this.request = request;
		this.depot = depot;
	}

	public Request perform() {
		InetSocketAddress ibp = new InetSocketAddress(request.getAttribute(RequestAttributeNames.DEPOT_ATTRIBUTE_IBP_HOST),
				Integer.parseInt(request.getAttribute(RequestAttributeNames.DEPOT_ATTRIBUTE_IBP_PORT)));
		Request reply = LStoreRequests.createBasicReply(true);
		reply.addAttribute(RequestAttributeNames.DEPOT_ATTRIBUTE_IBP_STATUS, isReachable(ibp) ? RequestAttributeNames.DEPOT_ATTRIBUTE_IBP_DEPOT_AVAILABLE
				: RequestAttributeNames.DEPOT_ATTRIBUTE_IBP_DEPOT_NOT_AVAILABLE);
		return reply;
	}

	private boolean isReachable(InetSocketAddress ibp) {
		// An address outside this ldepot's list is reported not available without any connection
		// attempt.
		if (!depot.getIBPDepots().contains(ibp))
			return false;
		Socket s = new Socket();
		try {
			// The setting is in seconds while connect takes milliseconds, so a setting of 5
			// becomes 5000.
			s.connect(ibp, LStoreSettings.IBP_SOCKET_TO * 1000);
			s.close();
			return true;
		} catch (IOException e) {
			Log.warn("IBP depot " + ibp + " does not answer: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Nothing is held or changed, so these transaction steps have no work to do.
	 */
	public void begin() {
	}

	public void commit() {
	}

	public void rollback() {
	}

	public void release() {
	}
}
