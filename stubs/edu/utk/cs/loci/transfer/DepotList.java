/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.transfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import edu.utk.cs.loci.ibp.Depot;

/** Depots handed out round-robin. */
public class DepotList {
	private final List<Depot> depots = new ArrayList<Depot>();
	private int next;

	public synchronized void add(Depot[] more) {
		depots.addAll(Arrays.asList(more));
	}

	/** The next depot of the round. */
	public synchronized Depot next() {
		Depot d = depots.get(next);
		next = (next + 1) % depots.size();
		return d;
	}

	/** Starts the round at a random depot. */
	public synchronized void randomizeNext() {
		if (!depots.isEmpty())
			next = new Random().nextInt(depots.size());
	}
}
