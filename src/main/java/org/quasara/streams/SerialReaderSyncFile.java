/*
 * Exposes a stream as a read-only SyncFile. A background thread copies the InputStream into a
 * Cache through WriterToCache, while each read borrows a ReaderElement from a fixed pool and
 * copies the cached bytes at the requested position into the caller's buffer. All instances share
 * a static memory budget: the constructor waits on classLock until its blockSize*nBlocks fits
 * under MAX_MEMORY_AVAILABLE, and close gives that amount back. close first joins the writer
 * thread, so it returns only once the whole source has been written or the writer has failed.
 */
package org.quasara.streams;

import edu.utk.cs.loci.transfer.SyncFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

import javax.naming.TimeLimitExceededException;

import org.quasara.util.Log;

public class SerialReaderSyncFile implements SyncFile {
	private static final String ANONYMOUS_DATA_SOURCE_NAME = "anonymous data source";
	private static final long serialVersionUID = 8399022396499686010L;
	/**
	 * 1MB of Cache Blocks
	 */
	public static final int DEFAULT_CACHE_BLOCK_SIZE = 1*1024*1024;
	
	/**
	 * 10 blocks in cache
	 */
	public static final int DEFAULT_CACHE_BLOCKS = 10;
	
	/**
	 * 20MB of In-Memory cache maximum
	 */
	public static final int MAX_MEMORY_AVAILABLE = 20*1024*1024;
	
	/**
	 * Guards usedMemory and activeFiles; constructors that lack memory wait on its monitor, and
	 * close wakes them.
	 */
	private static final Object classLock = new Object();
	
	/**
	 * Bytes reserved by every instance constructed but not yet closed, blockSize*nBlocks each.
	 */
	private static int usedMemory=0;
	
	private static int activeFiles=0;
	
	/**
	 * Available Readers
	 */
	private Queue<ReaderElement> availableReaders;
	
	/**
	 * Guards availableReaders; read waits on it while the pool is empty.
	 */
	private Object readerLock = new Object();

	private WriterToCache writer;

	private Cache cache;
	
	/**
	 * Kept so that close releases exactly the amount the constructor reserved.
	 */
	private int cacheBlocks; 
	private int cacheBlockSize;


	private Thread writerThread;
	
	/**
	 * The defaults give 10 blocks of 1MB, reserving 10MB of the 20MB budget.
	 */
	public SerialReaderSyncFile(InputStream dataSource, int nReaders) throws Exception {
		this(dataSource, nReaders, DEFAULT_CACHE_BLOCK_SIZE, DEFAULT_CACHE_BLOCKS, ANONYMOUS_DATA_SOURCE_NAME);
		
	}
	public SerialReaderSyncFile(InputStream dataSource, int nReaders, int blockSize) throws Exception {
		this(dataSource, nReaders, blockSize, DEFAULT_CACHE_BLOCKS, ANONYMOUS_DATA_SOURCE_NAME);
		
	}
	public SerialReaderSyncFile(InputStream dataSource, int nReaders, String name) throws Exception {
		this(dataSource, nReaders, DEFAULT_CACHE_BLOCK_SIZE, DEFAULT_CACHE_BLOCKS, name);
		
	}
	public SerialReaderSyncFile(InputStream dataSource, int nReaders, int blockSize, String name) throws Exception {
		this(dataSource, nReaders, blockSize, DEFAULT_CACHE_BLOCKS, name);
		
	}
	public SerialReaderSyncFile(InputStream dataSource, int nReaders, int blockSize, int nBlocks) throws Exception {
		this(dataSource, nReaders, blockSize, nBlocks, ANONYMOUS_DATA_SOURCE_NAME);
		
	}
	public SerialReaderSyncFile(InputStream dataSource, int nReaders, int blockSize, int nBlocks, String name) throws Exception {
		Log.trace("Trying to acquire static classLock on SerialReaderSyncFile constructor");
		synchronized (classLock) {
			Log.trace("Got static classLock on SerialReaderSyncFile constructor");
			// With 10MB already reserved, a default instance needs another 10MB: 10+10 is not over
			// 20, so it proceeds, and a third instance waits until a close frees memory.
			while(blockSize*nBlocks + usedMemory > MAX_MEMORY_AVAILABLE) {
				// With nothing else reserved, the request can never fit, so waiting would never
				// end.
				if (usedMemory == 0) {
					throw new Exception ("In-memory cache too large");
				}
				try {
					Log.debug("SerialReaderSyncFile cannot be created yet, Waiting for memory available and (hopefully) releasing static classLock");
					// wait releases classLock so close can acquire it; after an interrupt the loop
					// checks memory again.
					classLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Reserved while the lock is still held, so a concurrent constructor counts this
			// amount in its check.
			SerialReaderSyncFile.usedMemory += (blockSize*nBlocks);
			SerialReaderSyncFile.activeFiles++;
		}
		Log.trace("Released static classLock on SerialReaderSyncFile constructor");

		
		cacheBlockSize = blockSize;
		cacheBlocks = nBlocks; 
		Log.trace("SerialReaderSyncFile: Creating cache of " + cacheBlocks + " cache blocks of " + cacheBlockSize + " bytes each" );
		cache = new Cache(cacheBlocks, cacheBlockSize);
		writer = new WriterToCache(dataSource, cache, 0);
		
		availableReaders = new LinkedList<ReaderElement>();
		// The pool size caps how many reads run at once.
		for (int i=0; i<nReaders; i++) {
			availableReaders.add(new ReaderElement(cache));
		}
		
		// The writer starts filling the cache right away, so reads may be issued before it has
		// reached their position.
		writerThread = new Thread(new WriterThread(), "Writer Thread for cache " + cache.toString());
		writerThread.start();
		Log.debug(activeFiles+" SerialReaderSyncFiles are active and using "+usedMemory/(1024*1024)+"MB of RAM");
		Log.trace("Leaving SerialReaderSyncFile constructor");
	}

	@Override
	public void write(byte[] inputBuf, long position, int length) throws IOException {
		throw new IOException("This is a read only object. You cannot write to it");
	}

	@Override
	public int read(byte[] outputBuf, long position) throws IOException {
		ReaderElement re = null;
		int read = 0;
		Log.trace("Trying to acquire readerLock on SerialReaderSyncFile.read");
		synchronized(readerLock) {
			Log.trace("Got readerLock on SerialReaderSyncFile.read");

			// The lock covers only queue access, so reads themselves run in parallel. Past nReaders
			// concurrent reads, a read waits for an element to come back.
			while (availableReaders.isEmpty()) {
				try {
					readerLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
			}
			re = availableReaders.poll();
			
		}
		Log.trace("Releasing readerLock on SerialReaderSyncFile.read");

		try {
			// Asks for a whole buffer's worth; ReaderFromCache may return fewer bytes once the
			// file length is known and position is near its end.
			read = re.read(position, outputBuf.length);
			if (read >= 0) {
				// Copies only the bytes read and clears the element's buffer, so the next borrower
				// starts empty.
				System.arraycopy(re.getByteArrayAndReset(), 0, outputBuf, 0, read);
			}
		} finally {
			Log.trace("Trying to acquire readerLock (second time around) on SerialReaderSyncFile.read");
			synchronized(readerLock) {
				Log.trace("Got readerLock (second time around) on SerialReaderSyncFile.read");

				// The element rejoins the pool only after its data has been copied out, or its read failed.
				availableReaders.add(re);
				// Only one element came back, so waking one waiting reader is enough.
				readerLock.notify();
			};
			Log.trace("Releasing readerLock (second time around) on SerialReaderSyncFile.read");
		}
		return read;
	}

	@Override
	public long length() throws IOException {
		// Not impl
		return -1;
	}

	@Override
	public void close() throws IOException {
		// Warning! Potential deadlock if called from WriterThread!
		try {
			// Blocks until writer.write returns, either because the source is exhausted or because
			// an exception ended it.
			writerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		Log.trace("Trying to acquire static classLock on SerialReaderSyncFile.close");
		synchronized (classLock) {
			Log.trace("Got static classLock on SerialReaderSyncFile.close");

			usedMemory -= (cacheBlocks * cacheBlockSize) ;
			activeFiles--;
			// notifyAll, because several constructors may be waiting with different sizes and each
			// rechecks its own need.
			if (usedMemory < MAX_MEMORY_AVAILABLE) {
				Log.debug("SerialReaderSyncFile releasing memory, notifying all waiting threads");
				classLock.notifyAll();
			}
			Log.debug("After closing, we have "+activeFiles+" SerialReaderSyncFiles are active and using "+usedMemory/(1024*1024)+"MB of RAM");

		}
		Log.trace("Releasing static classLock on SerialReaderSyncFile.close");
		Log.debug("SyncFile closed");
	}
	
	/**
	 * Runs the single write loop; every exception is only printed, so the thread simply ends and
	 * the join in close returns.
	 */
	private class WriterThread implements Runnable {

		@Override
		public void run() {
			try {
				writer.write();
			} catch (TimeLimitExceededException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * One pooled reader: its ReaderFromCache writes into this element's byte buffer, which read
	 * then copies from and resets.
	 */
	private class ReaderElement {
		private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private ReaderFromCache rfc ;
		
		ReaderElement(Cache theCache) {
			rfc = new ReaderFromCache(bytes, theCache);
		}
		byte[] getByteArrayAndReset() {
			byte[] out = bytes.toByteArray();
			bytes.reset();
			return out;
		}
		

		int read(long offset, int size) throws IOException {
			try {
				// Uses the overload that tags the read as unknown.
				return (int) rfc.read(offset, size);
			} catch (Exception e) {
				e.printStackTrace();
				// Drops what the failed read wrote, so the element's next read starts empty.
				bytes.reset();
				throw new IOException(e.getMessage());
			}
		}
	}
}
