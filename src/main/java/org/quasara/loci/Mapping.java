package org.quasara.loci;

import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.ibp.Allocation;

/**
 * A piece of an exnode: an allocation and the metadata that places it in the file.
 */
public interface Mapping extends Iterable<Metadata> {
	Allocation getAllocation();
	void setAllocation(Allocation allocation);
	Metadata getMetadata(String name);
	/** Replaces the metadata of the same name. */
	void add(Metadata m);
	long getExnodeOffset();
	String toXML();
}
