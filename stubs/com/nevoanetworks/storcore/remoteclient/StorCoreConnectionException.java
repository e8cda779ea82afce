/* Stand-in for the StorCore appliance client (com.nevoanetworks.storcore), which no registry serves: only the members the project calls. */
package com.nevoanetworks.storcore.remoteclient;

public class StorCoreConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorCoreConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
