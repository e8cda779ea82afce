/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BasicMetadataContainer implements MetadataContainer {
	private final Map<String, Metadata> entries = new LinkedHashMap<String, Metadata>();

	public synchronized void add(Metadata m) {
		entries.put(m.getName(), m);
	}

	public synchronized Metadata getMetadata(String name) {
		return entries.get(name);
	}

	public synchronized Iterator<Metadata> iterator() {
		return new ArrayList<Metadata>(entries.values()).iterator();
	}
}
