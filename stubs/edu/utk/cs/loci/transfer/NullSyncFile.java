/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.transfer;

/** A sink of the given length that discards what is written and reads as zeros. */
public class NullSyncFile implements SyncFile {
	private final long length;

	public NullSyncFile(String name, long length) {
		this.length = length;
	}

	public void write(byte[] b, long pos, int len) {
	}

	public int read(byte[] b, long pos) {
		int n = (int) Math.max(0, Math.min(b.length, length - pos));
		java.util.Arrays.fill(b, 0, n, (byte) 0);
		return n;
	}

	public long length() {
		return length;
	}

	public void close() {
	}
}
