/*
 * Groups data mappings into replica entries. Mappings next to each other that share an exnode
 * offset form one entry. A new entry starts whenever the offset changes, and entries keep the
 * order the iterator gave.
 */
package org.quasara.ibp.stream.util;

import edu.utk.cs.loci.exnode.DataMapping;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReplicaClassifier {

	private List<ReplicaEntry> entries;
	
	public ReplicaClassifier( Iterator<DataMapping> mappings ) {
		entries = sort( mappings );
	}
	
	private List<ReplicaEntry> sort( Iterator<DataMapping> mappings ){
		List<ReplicaEntry> classifiedMap = new LinkedList<ReplicaEntry>();
		DataMapping mapping;
		List<DataMapping> tempList = null;
		long lastExnodeOffset = -1;
		ReplicaEntry entry;
		
		while( mappings.hasNext() ){
			mapping = mappings.next();
			
			// Only neighbours are compared: offsets 0, 0, 100, 0 give three entries, [0, 0], [100]
			// and [0].
			if( lastExnodeOffset == mapping.getExnodeOffset() ){
				tempList.add(mapping);
			}else{
				// A new list is started for each new offset, so later matching mappings join only
				// this entry.
				tempList = new LinkedList<DataMapping>();
				tempList.add(mapping);
				entry = new ReplicaEntry( tempList );
				classifiedMap.add( entry );
				lastExnodeOffset = mapping.getExnodeOffset();
			}
			
		}
		return classifiedMap;
	}
	
	public List<ReplicaEntry> getReplicaEntries(){
		return entries;
	}
}
