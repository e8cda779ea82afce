/*
 * A minimal exnode that holds one mapping set and one metadata container, each created at
 * construction and returned as the same instance on every call.
 */
package org.quasara.loci;

import edu.utk.cs.loci.exnode.BasicMappingSet;
import edu.utk.cs.loci.exnode.BasicMetadataContainer;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.MappingSet;
import edu.utk.cs.loci.exnode.MetadataContainer;
import edu.utk.cs.loci.exnode.StringMetadata;

public class BasicExnode implements Exnode {
	private MappingSet mappings;
	private MetadataContainer mymetadata;
	
	public BasicExnode() {
		mappings = new BasicMappingSet();
		mymetadata = new BasicMetadataContainer();
		// Every new exnode starts with a Version metadata entry of "3.0".
		metadata().add(new StringMetadata("Version","3.0"));
	}
	@Override
	public MappingSet mappings() {
		return mappings;
	}

	@Override
	public MetadataContainer metadata() {
		return mymetadata;
	}
}
