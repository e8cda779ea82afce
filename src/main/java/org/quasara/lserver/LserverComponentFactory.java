/*
 * Supplies the transaction and API factories; GlobalRegistry keeps the instance passed at
 * initialization.
 */
package org.quasara.lserver;

import org.quasara.core.ApiFactory;
import org.quasara.net.TransactionFactory;

public interface LserverComponentFactory {
	
	public TransactionFactory getTransactionFactory();
	
	public ApiFactory getApiFactory();
}
