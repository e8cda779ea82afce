package org.quasara.core;

import org.quasara.net.Request;
import org.quasara.net.Transaction;
import org.quasara.util.LStoreRequests;

/**
 * Stateless transaction that replies with the success flag fixed at construction; begin, commit,
 * rollback and release do nothing.
 */
public class DefaultReplyTransaction implements Transaction{
	private boolean success=false;
	
	public DefaultReplyTransaction(boolean b) {
		success=b;
	}

	public Request perform() {
		return LStoreRequests.createBasicReply(success);
	}

	public void begin() {
		//nothing to be done
	}

	public void commit() {
		//nothing to be done
	}

	public void rollback() {
		//nothing to be done
		
	}

	public void release() {
		//nothing to be done	
	}

}
