/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

import java.util.Iterator;

import org.quasara.ibp.Connection;
import org.quasara.ibp.IbpProtocol;
import org.quasara.loci.Mapping;

import edu.utk.cs.loci.exception.IBPException;
import edu.utk.cs.loci.exception.ReadException;
import edu.utk.cs.loci.ibp.Allocation;

/** A piece of a file: the allocation holding it and its offsets and lengths as metadata. */
public class DataMapping implements Mapping {
	private final MetadataContainer metadata = new BasicMetadataContainer();
	private Allocation allocation;

	public Allocation getAllocation() {
		return allocation;
	}

	public void setAllocation(Allocation allocation) {
		this.allocation = allocation;
	}

	public void add(Metadata m) {
		metadata.add(m);
	}

	public Metadata getMetadata(String name) {
		return metadata.getMetadata(name);
	}

	public Iterator<Metadata> iterator() {
		return metadata.iterator();
	}

	private long getLong(String name) {
		Metadata m = getMetadata(name);
		return m == null || m.getInteger() == null ? 0 : m.getInteger();
	}

	public long getExnodeOffset() {
		return getLong("exnode_offset");
	}

	public long getLogicalLength() {
		return getLong("logical_length");
	}

	public long getAllocationLength() {
		return getLong("alloc_length");
	}

	public long getAllocationOffset() {
		return getLong("alloc_offset");
	}

	public long getE2EBlockSize() {
		return getLong("e2e_blocksize");
	}

	/** length bytes from offset in this mapping's data; the last argument is not used. */
	public byte[] read(int timeoutMs, long length, long offset, int unused) throws ReadException {
		byte[] data = new byte[(int) length];
		IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(timeoutMs / 1000, timeoutMs / 1000);
		try {
			int n = new Connection().load(allocation.getReadCapability(), timer, data, length, getAllocationOffset() + offset);
			if (n < length)
				throw new ReadException("read " + n + " of " + length + " bytes from " + allocation.getReadCapability());
		} catch (IBPException e) {
			throw new ReadException("IBP error " + e.getError() + " reading " + allocation.getReadCapability());
		}
		return data;
	}

	/** Stores the first length bytes of data in the allocation; returns the count stored. */
	public int write(byte[] data, int timeoutMs, int length) throws IBPException {
		IbpProtocol.IbpTimer timer = new IbpProtocol.IbpTimer(timeoutMs / 1000, timeoutMs / 1000);
		return new Connection().store(allocation.getWriteCapability(), timer, data, length);
	}

	public String toXML() {
		StringBuilder out = new StringBuilder("<exnode:mapping>");
		for (Metadata m : metadata)
			out.append(m.toXML());
		if (allocation != null) {
			out.append("<exnode:read>").append(allocation.getReadCapability()).append("</exnode:read>");
			out.append("<exnode:write>").append(allocation.getWriteCapability()).append("</exnode:write>");
			out.append("<exnode:manage>").append(allocation.getManageCapability()).append("</exnode:manage>");
		}
		return out.append("</exnode:mapping>").toString();
	}
}
