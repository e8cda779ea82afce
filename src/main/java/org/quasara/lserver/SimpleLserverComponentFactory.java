/*
 * Holds the API factory and transaction factory chosen at startup and returns the stored
 * references; RunWarmer builds one around the same ApiFactory its transaction factory uses.
 */
package org.quasara.lserver;

import org.quasara.core.ApiFactory;
import org.quasara.net.TransactionFactory;

public class SimpleLserverComponentFactory 
	implements LserverComponentFactory
{
	private TransactionFactory transactionFactory; 
	private ApiFactory apiFactory;
	
	public SimpleLserverComponentFactory(ApiFactory apiFactory, 
										 TransactionFactory transactionFactory)
	{
		this.apiFactory = apiFactory;
		this.transactionFactory = transactionFactory;
	}
	
	public ApiFactory getApiFactory()
	{
		return apiFactory;
	}

	public TransactionFactory  getTransactionFactory()
	{
		return transactionFactory;
	}
	
}
