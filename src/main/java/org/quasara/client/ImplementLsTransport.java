/*
 * Contract for a command: options are set and read back, then performCommand runs it and returns a
 * boolean.
 */
package org.quasara.client;

import javax.naming.CannotProceedException;

public interface ImplementLsTransport {

	public abstract void setOpts(Options options);
	
	public abstract Options getOpts();

	public abstract boolean performCommand() throws CannotProceedException,
			Exception;

}
