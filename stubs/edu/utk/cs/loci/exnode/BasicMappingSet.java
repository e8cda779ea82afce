/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.quasara.loci.Mapping;

/** Keeps the mappings in the order they were added. */
public class BasicMappingSet implements MappingSet {
	private final List<Mapping> mappings = new ArrayList<Mapping>();

	public synchronized void add(Mapping m) {
		mappings.add(m);
	}

	public synchronized Iterator<Mapping> iterator() {
		return new ArrayList<Mapping>(mappings).iterator();
	}
}
