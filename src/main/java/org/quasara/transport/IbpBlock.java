package org.quasara.transport;

import edu.utk.cs.loci.ibp.Capability;

import java.io.Serializable;

/**
 * One block of a file stored in an IBP allocation: the capability, the block's offset in the file
 * and its size. Sent to the lserver inside a CompletedSliceList.
 */
public class IbpBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Capability capability;
	private final long offset;
	private final long size;

	public IbpBlock(Capability capability, long offset, long size) {
		this.capability = capability;
		this.offset = offset;
		this.size = size;
	}

	public Capability getCapability() {
		return capability;
	}

	public long getOffset() {
		return offset;
	}

	public long getSize() {
		return size;
	}
}
