package org.quasara.streams;

import java.io.IOException;
import java.io.OutputStream;

import javax.naming.TimeLimitExceededException;

/**
 * This class is the one responsible for extracting data from the cache and crafting it to the desired output Stream.
 */
public class ReaderFromCache {

	private Cache cache;
	private OutputStream output;
	
	
	public ReaderFromCache(OutputStream destination, Cache cache) {
		output = destination;
		this.cache = cache;
	}
	
	
	/**
	 * Delegates using the reader id "unknown".
	 */
	public long read(long theOffset, long length) throws TimeLimitExceededException, Exception {
		return read(theOffset, length, "unknown");
	}
	
	
	
	/**
	 * Read data from the cache. Can read any amount of data and/or any position in the data.
	 */
	public long read(long theOffset, long length, String readerId) throws TimeLimitExceededException, Exception {
		long offset = theOffset;
		long readSoFar = 0;
		// Once the file length is known, reading stops at end of file even if length is not met.
		// Until then it runs until length bytes are read.
		while (moreToRead(offset, readSoFar, length)) {
			try {
				CacheElement ce = cache.getAvailableBlock(offset);
				// From offset to the end of the block, or less when length ends first.
				int bs = (int) Math.min(ce.getOffset() + ce.getSize() - offset, length - readSoFar);
				int count = ce.read(output, offset, bs);
				if (bs != count) {
					throw new IOException("Could not write all data");
				}
				
				offset += count;
				readSoFar += count;
				// The block goes back to the cache only after a successful read.
				cache.returnBlock(ce);
			} catch (Cache.BlockIsGoneForever e) {
				throw e;
			} catch (Cache.PastEndOfFile e) {
				throw e;
			}
		}
		return readSoFar;
	}

	
	/**
	 * Have we signaled the end of the file yet?
	 */
	private boolean fileIsFinalized() {
		// A file length of -1 means the writer has not yet reached end of data.
		if (cache.getFileLength() != -1) {
			return true;
		} 
		return false;
	}


	/**
	 * Are attendees expecting more?
	 */
	private boolean moreToRead(long offset, long readSoFar, long length) {
		
		if (fileIsFinalized()) {
			// Example: file length 100, offset 90, 50 requested, 0 read gives min(10, 50) = 10, so
			// reading continues.
			long canRead = Math.min(cache.getFileLength() - offset, length - readSoFar); 
			if (canRead > 0) {
				return true;
			}
			return false;
		}
		
		if ((length - readSoFar) > 0 ) {
			return true;
		}
		
		return false;
	}


	
}
