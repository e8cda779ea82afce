/*
 * Sends an IBP manage request that decrements the read reference count of an allocation. It uses
 * the allocation's manage capability, a fresh Connection and the default socket timeout for both
 * timer values.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpConnector;
import org.quasara.ibp.IbpProtocol;
import org.quasara.util.Log;

public class AllocationUtil {
	public static void deleteAllocation(Allocation alloc) {
		IbpConnector conn = new Connection();
		IbpProtocol.IbpTimer timeout = new IbpProtocol.IbpTimer(IbpConnector.DEFAULT_SOCKET_TIMEOUT, IbpConnector.DEFAULT_SOCKET_TIMEOUT);
		Capability mgmt = alloc.getCapability(IbpProtocol.CapabilityTypes.IBP_MANAGECAP);
		try {
			// An IBPException is logged with the capability key and not rethrown, so callers
			// cannot tell whether the decrement succeeded.
			conn.manage(mgmt,timeout,IbpProtocol.ManageCommand.IBP_DECR,IbpProtocol.CapabilityTypes.IBP_READCAP, null);
		}catch(IBPException e) {
			Log.error("Could not delete slice "+mgmt.getKey());
		}
	}
}
