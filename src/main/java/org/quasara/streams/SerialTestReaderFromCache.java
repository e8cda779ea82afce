package org.quasara.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is not to be used except for testing the Cache class operating alone from the rest
 * of the code.
 *
 */
public class SerialTestReaderFromCache {

	private Cache cache;
	private OutputStream output;
	
	
	public SerialTestReaderFromCache(OutputStream destination, Cache cache) {
		output = destination;
		this.cache = cache;
	}
	
	
	/**
	 * Read data from the cache, from the start until the end of the file.
	 */
	public long read() throws Exception {
		long offset = 0;
		// -1 means the length is still unknown, so keep reading until the writer sets it and
		// offset reaches it.
		while (cache.getFileLength() == -1 || offset < (cache.getFileLength()) ) {
			try {
				CacheElement ce = cache.getAvailableBlock(offset);
				int bs = ce.getSize();
				int count = ce.read(output, offset, bs);
				if (bs != count) {
					throw new IOException("Could not write all data");
				}
				
				offset += count;
				cache.returnBlock(ce);
			} catch (Cache.BlockIsGoneForever e) {
				e.printStackTrace();
				throw e;
			} catch (Cache.PastEndOfFile e) {
				e.printStackTrace();
			}
		}
		// Starting at 0, offset equals the number of bytes written to output.
		return offset;
	}
}
