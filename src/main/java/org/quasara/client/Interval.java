package org.quasara.client;

import java.io.Serializable;

/**
 * A range of bytes of a file, from start up to end, ordered by start and then end.
 */
public class Interval implements Comparable<Interval>, Serializable {
	private static final long serialVersionUID = 1L;
	private final long start;
	private final long end;

	public Interval(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public int compareTo(Interval o) {
		int result = Long.compare(start, o.start);
		return result != 0 ? result : Long.compare(end, o.end);
	}

	public boolean equals(Object o) {
		return o instanceof Interval && compareTo((Interval) o) == 0;
	}

	public int hashCode() {
		return Long.hashCode(start) * 31 + Long.hashCode(end);
	}
}
