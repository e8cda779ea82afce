/*
 * Contract for logging allocations when they are created or removed, and for finding the
 * allocation a capability belongs to. Each method reports failure through the nested checked
 * LogException.
 */
package org.quasara.ibp.log;

import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

import java.sql.Date;

public interface AllocationRecord {
	void created(final String resource, final long amount, final Date expiration, final Allocation allocation) throws LogException;
	void removed(final Allocation allocation) throws LogException;
	Allocation findAllocation(final Capability cap) throws LogException;
	public static class LogException extends Exception {
		private static final long serialVersionUID = 7212380402083364825L;

		public LogException(String message) {
			super(message);
		}
	}
}
