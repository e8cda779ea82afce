/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.transfer;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/** A queue shared by worker threads; remove does not wait. */
public class JobQueue<T> {
	private final LinkedList<T> jobs = new LinkedList<T>();

	public synchronized void add(T job) {
		jobs.add(job);
	}

	/** @throws NoSuchElementException when the queue is empty */
	public synchronized T remove() {
		return jobs.removeFirst();
	}

	public synchronized int size() {
		return jobs.size();
	}
}
