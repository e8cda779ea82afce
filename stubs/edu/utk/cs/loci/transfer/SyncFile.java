/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.transfer;

import java.io.IOException;

/** A file read and written at given positions, safely from several threads. */
public interface SyncFile {
	void write(byte[] b, long pos, int len) throws IOException;
	/** @return the number of bytes read into b, up to b.length */
	int read(byte[] b, long pos) throws IOException;
	long length() throws IOException;
	void close() throws IOException;
}
