/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.ibp;

import java.io.Serializable;

import org.quasara.ibp.IbpProtocol;

/** The read, write and manage capabilities of one IBP allocation. */
public class Allocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Capability read;
	private final Capability write;
	private final Capability manage;

	public Allocation(Capability read, Capability write, Capability manage) {
		this.read = read;
		this.write = write;
		this.manage = manage;
	}

	public Capability getReadCapability() {
		return read;
	}

	public Capability getWriteCapability() {
		return write;
	}

	public Capability getManageCapability() {
		return manage;
	}

	public Capability getCapability(IbpProtocol.CapabilityTypes type) {
		switch (type) {
		case IBP_READCAP:
			return getReadCapability();
		case IBP_WRITECAP:
			return getWriteCapability();
		default:
			return getManageCapability();
		}
	}

	public Depot getDepot() {
		Capability cap = getReadCapability();
		return new Depot(cap.getHost(), cap.getPort());
	}
}
