/*
 * Keeps the transfers now in progress, keyed by filename, and maps each capability to the file
 * that owns it, so that progress reported for one capability reaches the right FileTransferStatus.
 * addFile fills both maps; reportCapability looks up the filename, then updates that file's
 * interval; completeFile removes only the filename entry. Each map has its own lock. addFile holds
 * lock_files and then takes lock_caps inside it.
 */
package org.quasara.client;

import edu.utk.cs.loci.ibp.Capability;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.quasara.util.Log;

public class FileTracker {
	private final Map<String, FileTransferStatus> files = new HashMap<String, FileTransferStatus>();
	private final Map<Capability, String> cap_to_file = new HashMap<Capability, String>();
	private final Object lock_files = new Object();
	private final Object lock_caps = new Object();

	/**
	 * Looks the capability up under lock_caps only and returns null if the capability was never
	 * registered.
	 */
	private String filename(Capability cap) {
		synchronized (lock_caps) {
			return cap_to_file.get(cap);
		}
	}

	public void addFile(final FileTransferStatus fileTransferStatus) {
		synchronized (lock_files) {
			Log.info("Putting " + fileTransferStatus.getFilename());
			files.put(fileTransferStatus.getFilename(), fileTransferStatus);
			synchronized (lock_caps) {
				for (Capability cap : fileTransferStatus.getCapabilities()) {
					cap_to_file.put(cap, fileTransferStatus.getFilename());
				}
			}
		}
	}

	/**
	 * Releases lock_caps before taking lock_files, so this method never holds both locks at once.
	 */
	public void reportCapability(final Capability cap, final Interval interval, final IntervalStatus status) {
		String filename = filename(cap);

		synchronized (lock_files) {
			FileTransferStatus st = files.get(filename);
			st.updateInterval(interval, status);
		}
	}

	public void completeFile(final String filename) {
		synchronized (lock_files) {
			files.remove(filename);
		}
	}

	/**
	 * The files' reports are placed, comma separated, between one pair of brackets.
	 */
	public String getReport() {
		StringBuffer res = new StringBuffer();
		res.append("[");
		synchronized (lock_files) {
			for (FileTransferStatus status : files.values()) {
				// A length above 1 means something follows the opening "[", so every report except
				// the first gets a leading comma: two files give "[a,b]" and none give "[]".
				if (res.length() > 1) res.append(',');
				res.append(status.getReport());
			}
		}
		res.append("]");
		return res.toString();
	}

	public Collection<FileTransferStatus> getCurrentTransfers() {
		List<FileTransferStatus> result = new LinkedList<FileTransferStatus>();
		synchronized (lock_files) {
			// Copies the values under the lock, so callers can iterate the result while other
			// threads add or complete files.
			result.addAll(files.values());
		}
		return result;
	}
}
