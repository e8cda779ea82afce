/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

public interface MetadataContainer extends Iterable<Metadata> {
	/** Replaces the entry of the same name. */
	void add(Metadata m);
	/** @return null when there is no entry of that name */
	Metadata getMetadata(String name);
}
