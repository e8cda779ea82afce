/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

public interface Exnode {
	MappingSet mappings();
	MetadataContainer metadata();
}
