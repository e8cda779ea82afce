package org.quasara.loci;

import java.util.Iterator;

import edu.utk.cs.loci.exnode.BasicMetadataContainer;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.exnode.MetadataContainer;
import edu.utk.cs.loci.ibp.Allocation;

/**
 * The parity slice of one data slice: it carries the data slice's exnode_offset and, as
 * logical_length, the parity size. It may have no allocation when its parity could not be made.
 * In XML it is an exnode:mapping of type "parity".
 */
public class ParityMapping implements Mapping {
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

	public long getExnodeOffset() {
		Metadata m = getMetadata("exnode_offset");
		return m == null ? 0 : m.getInteger();
	}

	public String toXML() {
		StringBuilder out = new StringBuilder("<exnode:mapping type=\"parity\">");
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
