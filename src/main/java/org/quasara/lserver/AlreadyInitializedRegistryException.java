package org.quasara.lserver;

/*
 * Thrown when someone intends to initialize a global registry which has
 * already been initialized
 */
public class AlreadyInitializedRegistryException extends Exception {

	private static final long serialVersionUID = 8351605687954438417L;

	/**
	 * The no-argument form leaves message and cause null; GlobalRegistry.initializeRegistry always
	 * uses the message form.
	 */
	public AlreadyInitializedRegistryException() {
		
	}
	
	public AlreadyInitializedRegistryException(String message) {
		super(message);
	}
	
	public AlreadyInitializedRegistryException(Throwable cause) {
		super(cause);
	}
	
	public AlreadyInitializedRegistryException(String message, Throwable cause) {
		super(message, cause);
	}
}
