/*
 * Maps incoming requests to transactions for the depot server: "get depot status" yields a
 * PingDepotTransaction bound to this depot, and any other request name yields null.
 */
package org.quasara.ldepot;

import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.net.TransactionFactory;

public class LdepotImplementationFactory implements TransactionFactory {
	private Depot depot;

	public LdepotImplementationFactory(Depot depot) {
		this.depot = depot;
	}

	public Transaction getTransaction(Request request) {
		if (request.getRequest().equals("get depot status")) {
			return new PingDepotTransaction(request, depot);
		}
		return null;
	}

	/**
	 * Nothing is held per transaction, so releasing one does nothing.
	 */
	public void releaseTransaction(Transaction t) {
	}

}
