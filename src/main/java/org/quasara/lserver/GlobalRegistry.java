/*
 * Process-wide holder for the component factory, the scheduler and a transaction pool, created
 * lazily on the first getRegistry call. initializeRegistry must be called once before
 * getComponentFactory works, and a second call throws AlreadyInitializedRegistryException.
 */
package org.quasara.lserver;

import org.quasara.lserver.taskManager.LstoreScheduler;
import org.quasara.net.Transaction;
import org.quasara.util.GroupedObjectPool;

/* A singleton class representing the repository where all global information
 * is made available to various components in the Lstore System
 */
public class GlobalRegistry {

	private static GlobalRegistry instance = null;

	private LserverComponentFactory componentFactory;
	
	private LstoreScheduler scheduler;
	
	private GroupedObjectPool<String, Transaction> transactionPool;

	private boolean initialized;

	private GlobalRegistry() {
		transactionPool = new GroupedObjectPool<String, Transaction> ();
		componentFactory = null;
		scheduler = null;
		initialized = false;
	}

	public static GlobalRegistry getRegistry() {
		if (instance == null) {
			instance = new GlobalRegistry();
		}

		return instance;
	}

	public void initializeRegistry(LserverComponentFactory factory, LstoreScheduler scheduler) throws AlreadyInitializedRegistryException {
		if (this.initialized) {
			throw new AlreadyInitializedRegistryException(
					"GlobalRegistry was aleady initialized");
		}

		this.componentFactory = factory;
		this.scheduler = scheduler;

		this.initialized = true;

	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public LserverComponentFactory getComponentFactory()
			throws UninitializedRegistryException {
		// Also throws when initialization supplied a null factory, since both checks must pass.
		if (this.componentFactory == null || !this.initialized) {
			throw new UninitializedRegistryException(
					"Global Registry has not been initialized yet");
		}

		return this.componentFactory;
	}

	/**
	 * Unlike getComponentFactory, this does no check and returns null before initialization.
	 */
	public LstoreScheduler getScheduler() {
		return this.scheduler;
	}
	
	/**
	 * The pool is created together with the registry, so it is usable before initializeRegistry is
	 * called.
	 */
	public GroupedObjectPool<String, Transaction> getTransactionPool() {
		return this.transactionPool;
	}

}
