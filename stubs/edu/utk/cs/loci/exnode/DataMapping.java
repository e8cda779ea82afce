/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

import java.util.Iterator;

import org.quasara.loci.Mapping;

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
