/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.ibp;

import java.io.Serializable;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpAttributes;
import org.quasara.ibp.IbpProtocol;
import org.quasara.ibp.SetOfCapabilities;

import edu.utk.cs.loci.exception.IBPException;

public class Depot implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String host;
	private final int port;

	public Depot(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** A volatile byte-array allocation of size bytes for duration seconds, on the depot's resource 0. */
	public Allocation allocateSoftByteArray(int timeoutMs, int duration, int size) throws IBPException {
		SetOfCapabilities caps = new Connection().allocate(this, 0, timeoutMs / 1000, size,
				new IbpAttributes(duration, IbpProtocol.Reliability.IBP_SOFT, IbpProtocol.StorageTypes.IBP_BYTEARRAY));
		return new Allocation(caps.getReadCapability(), caps.getWriteCapability(), caps.getManageCapability());
	}

	public boolean equals(Object o) {
		return o instanceof Depot && ((Depot) o).host.equals(host) && ((Depot) o).port == port;
	}

	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	public String toString() {
		return host + ":" + port;
	}
}
