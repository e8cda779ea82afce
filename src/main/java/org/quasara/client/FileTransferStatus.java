/*
 * Records the progress of one file transfer: its name, total length, direction, the capabilities
 * involved and the latest IntervalStatus per Interval. Downloads keep the read capabilities of
 * their allocations; uploads keep the write capabilities. updateInterval, getFileStatus and
 * getReport synchronize on the instance, and getFileStatus hands out a copy of the map. getReport
 * renders the state as JSON-style text.
 */
package org.quasara.client;

import edu.utk.cs.loci.ibp.Capability;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.quasara.ibp.AllocationDetails;
import org.quasara.loci.ExnodeUtil;
import org.quasara.loci.Mapping;

public class FileTransferStatus implements Serializable {
	private static final long serialVersionUID = -6208800534132459385L;

	public static enum TransferType {
		UPLOAD, DOWNLOAD
	}

	/**
	 * A TreeMap with no comparator orders keys by Interval's natural ordering, so reports list
	 * intervals in that order.
	 */
	private final SortedMap<Interval, IntervalStatus> file_status = new TreeMap<Interval, IntervalStatus>();
	private final Set<Capability> capabilities = new HashSet<Capability>();
	private final String filename;
	private final long length;
	private final TransferType type;
	/**
	 * Set at construction, refreshed on each updateInterval and read back in whole seconds by
	 * getLastTranactionTimeInSecs.
	 */
	private long lastTransactionTimeMillis = System.currentTimeMillis();

    public Iterable<Capability> getCapabilities() {
		// Returns a fresh list, so callers such as FileTracker.addFile can iterate it without
		// touching the internal set.
		return new LinkedList<Capability>(capabilities);
	}

	public SortedMap<Interval, IntervalStatus> getFileStatus() {
		SortedMap<Interval, IntervalStatus> result = new TreeMap<Interval, IntervalStatus>();
		synchronized (this) {
			// Copies inside the lock, so the snapshot cannot mix entries from before and after a
			// concurrent updateInterval.
			for (Interval i : this.file_status.keySet()) {
				result.put(i, this.file_status.get(i));
			}
			return result;
		}
	}

	/**
	 * Builds new collections, but the Capability, Interval and IntervalStatus objects inside them
	 * are the same instances as in rhs.
	 */
	private FileTransferStatus(final FileTransferStatus rhs) {
		this.filename = rhs.filename;
		this.length = rhs.length;
		this.type = rhs.type;
		this.lastTransactionTimeMillis = rhs.lastTransactionTimeMillis;
		this.capabilities.addAll(rhs.capabilities);
		this.file_status.putAll(rhs.file_status);
	}

	/**
	 * Copies through the private constructor instead of calling super.clone.
	 */
	public Object clone() {
		return new FileTransferStatus(this);
	};

	public TransferType getType() {
		return this.type;
	}

	public long getLength() {
		return this.length;
	}

	/**
	 * The length comes from ExnodeUtil.getLength over the same mappings whose capabilities are
	 * collected.
	 */
	public FileTransferStatus(final String filename,
			final TransferType transactionType, final Iterable<Mapping> mappings) {
		this.filename = filename;
		for (Mapping m : mappings) {
			if (transactionType == TransferType.DOWNLOAD) {
				this.capabilities.add(m.getAllocation().getReadCapability());
			} else
			{
				this.capabilities.add(m.getAllocation().getWriteCapability());
			}
		}
		this.length = ExnodeUtil.getLength(mappings);
		this.type = transactionType;
	}

	/**
	 * The length is the sum of the allocation sizes: allocations of 4 and 6 give 10.
	 */
	public FileTransferStatus(final String filename, final TransferType transactionType,
			final List<AllocationDetails> allocations) {
		this.filename = filename;
		this.type = transactionType;
		long length = 0;
		for (AllocationDetails d : allocations) {
			length += d.getSize();
			if (transactionType == TransferType.DOWNLOAD) {
				this.capabilities.add(d.getAllocation().getReadCapability());
			} else {
				this.capabilities.add(d.getAllocation().getWriteCapability());
			}
		}
		this.length = length;
	}

	public String getFilename() {
		return this.filename;
	}

	public void updateInterval(final Interval interval, final IntervalStatus status) {
		synchronized (this) {
			this.file_status.put(interval, status);
		}
		lastTransactionTimeMillis = System.currentTimeMillis();
	}

	/** Written under the same lock as updateInterval, while the transfer goes on. */
	private synchronized void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.defaultWriteObject();
	}

	private String quoted(final String s) {
		return '"' + s + '"';
	}

	private String quoted(final String key, final String value) {
		return quoted(key) + ':' + quoted(value);
	}

	/**
	 * Quotes only the key and leaves the number bare: ("Length", 10) gives "Length":10.
	 */
	private String quoted(final String key, final long value) {
		return quoted(key) + ':' + value;
	}

	public long getLastTranactionTimeInSecs() {
		// Adds 500 before dividing, which rounds to the nearest second: 1499 ms gives 1 and 1500
		// ms gives 2.
		return (lastTransactionTimeMillis + 500) / 1000;
	}

	/**
	 * Synchronized so the interval map cannot change during iteration; the result looks like
	 * {"Filename":"f",\n"Transaction":"UPLOAD",\n"Length":10,\n"Intervals":[...]}.
	 */
	public synchronized String getReport() {
		StringBuffer result = new StringBuffer();
		result.append('{');
		result.append(quoted("Filename", this.getFilename()) + ",\n");
		result.append(quoted("Transaction", this.getType().toString()) + ",\n");
		result.append(quoted("Length", this.getLength()) + ",\n");
		result.append(quoted("Intervals") + ":[");
		boolean first = true;
		for (Iterator<Interval> it = this.file_status.keySet().iterator(); it.hasNext();) {
			Interval i = it.next();
			IntervalStatus status = this.file_status.get(i);
			// The first flag keeps a comma from going before the first interval's report.
			if (!first) result.append(',');
			result.append(status.getReport());
			first = false;
		}
		result.append("]}");
		return result.toString();
	}
}
