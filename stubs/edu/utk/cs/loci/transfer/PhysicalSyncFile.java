/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.transfer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** A SyncFile over a local file, opened with the mode of RandomAccessFile ("r" or "rw"). */
public class PhysicalSyncFile implements SyncFile {
	private final RandomAccessFile file;
	private final FileChannel channel;

	public PhysicalSyncFile(String name, String mode) {
		try {
			file = new RandomAccessFile(name, mode);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot open " + name + ": " + e.getMessage(), e);
		}
		channel = file.getChannel();
	}

	public void write(byte[] b, long pos, int len) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(b, 0, len);
		while (buf.hasRemaining())
			pos += channel.write(buf, pos);
	}

	public int read(byte[] b, long pos) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(b);
		int total = 0;
		while (buf.hasRemaining()) {
			int n = channel.read(buf, pos + total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	public long length() throws IOException {
		return channel.size();
	}

	public void close() throws IOException {
		file.close();
	}
}
