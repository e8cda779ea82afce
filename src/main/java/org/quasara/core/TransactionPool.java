/*
 * Holds a private GroupedObjectPool typed by Class and Transaction, and declares no methods.
 */
package org.quasara.core;

import org.quasara.net.Transaction;
import org.quasara.util.GroupedObjectPool;

public class TransactionPool {

	private GroupedObjectPool<Class<?>, Transaction> thePool;
	
}
