/*
 * Declares one method through which implementers accept a Transaction.
 */
package org.quasara.core;

import org.quasara.net.Transaction;

public interface TransactionComposer {
	
	public void addTransaction(Transaction tx);
	
}
