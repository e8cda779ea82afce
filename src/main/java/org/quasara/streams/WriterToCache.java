package org.quasara.streams;

import java.io.IOException;
import java.io.InputStream;

import javax.naming.TimeLimitExceededException;

/**
 * And here is the Writer. Can be presumed to be a single thread since we can factor out the
 * writing process pretty well.
 *
 */
public class WriterToCache {
	private final Cache cache;
	private final InputStream source;
	private long globalOffset;
	
	public WriterToCache(InputStream src, Cache cache, long initialOffset) {
		this.cache = cache;
		source = src;
		globalOffset = initialOffset;
	}
	
	
	/**
	 * Start a perpetual cycle of load data from file, write loaded data to cache, until 
	 * file is exhausted.
	 */
	public void write() throws IOException, InterruptedException, TimeLimitExceededException, Exception {
		int lastWrite = 0;
		// Registered before the first block is requested. unregisterWriter later receives the
		// final offset, or on a failure the offset written so far.
		cache.registerWriter();
		
		try {
			while(true) {
				CacheElement ce = cache.getEmptyBlock(globalOffset);
				try {
					// A return of -1 means the source is exhausted, and the loop ends.
					lastWrite = ce.write(globalOffset, source, ce.getCapacity());
					if (lastWrite == -1) {
						break;
					}
					// The block's offset is set again after data has actually been written.
					ce.setOffset(globalOffset);
					globalOffset += lastWrite;
				} finally {
					// Runs on end of data and on exceptions too, so the cache never keeps a block held
					// by this writer.
					cache.returnBlock(ce);
				}
			}
		} finally {
			cache.unregisterWriter(globalOffset);
		}
		// The source is closed here only on normal completion.
		source.close();
	}
}
