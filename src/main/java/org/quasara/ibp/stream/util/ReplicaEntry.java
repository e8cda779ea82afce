/*
 * Holds the replica mappings for one piece of the exnode; the list passed in is kept as is.
 */
package org.quasara.ibp.stream.util;

import edu.utk.cs.loci.exnode.DataMapping;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.quasara.loci.Mapping;

public class ReplicaEntry{
	
	private List<DataMapping> replicas;
	
	public ReplicaEntry( List<DataMapping> replicas ) {
		this.replicas = replicas;
	}

	public List<DataMapping> getReplicas(){
		return replicas;
	}
	
	public int getNumberOfReplicas(){
		return replicas.size();
	}
	
	public long getLogicalLenght() throws IOException{
		// Takes the length from the first replica only; an empty list raises IOException.
		DataMapping mapping = replicas.isEmpty() ? null : replicas.get(0);
		if( mapping != null )
			return mapping.getLogicalLength();
		else
			throw new IOException("Trying to read mapping with zero copies");
	}
	
	/**
	 * Removes by the list's equals match and returns a new iterator over the remaining replicas.
	 */
	public Iterator<DataMapping> remove( Mapping mapping ){
		replicas.remove(mapping);
		return replicas.iterator();
	}
}
