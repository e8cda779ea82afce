/*
 * Exercises Cache with one writer and two readers running at the same time. The writer thread
 * streams the file named file, in the cachetest.dir directory, into a cache of ten 1,000,000-byte
 * blocks. Each reader copies its share of the blocks into file_ followed by its index. The writer
 * starts at once, the readers seven seconds later, and main joins every thread.
 */
package org.quasara.streams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.naming.TimeLimitExceededException;

public class CacheTester {
	public static void main(String[] args) {
		try {
			int nReaders = 2;
			int cacheBlockSize = 1000000;
			Thread[] r = new Thread[nReaders];
			Cache c = new Cache(10, cacheBlockSize);

			Thread w = writeFile(c);
			Thread.sleep(7000);
			for(int i=0;i<nReaders;i++)
			r[i] = readFile(c,i,cacheBlockSize,nReaders);
			for(int i=0;i<nReaders;i++)
			r[i].start();
			w.join();
			for(int i=0;i<nReaders;i++)
				r[i].join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	private static Thread readFile(final Cache cache, final int modIndex, final int blockSize, final int nThreads) 
	{
		Thread res = new Thread(new Runnable() {
			public void run() 
			{
				OutputStream output;
				try {
					output = new FileOutputStream(System.getProperty("cachetest.dir", "/home/user/tmp/ConcurrentTests")+"/file_"+modIndex);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				}
				long read = 0;
				try {
					ReaderFromCache r = new ReaderFromCache(output, cache);
					// Readers interleave blocks: with two readers, reader 0 reads offsets 0,
					// 2,000,000, 4,000,000 and reader 1 reads 1,000,000, 3,000,000, until a read
					// returns 0.
					long initialOffset = modIndex*blockSize;
					do
					{
						read = r.read(initialOffset, blockSize, Integer.toString(modIndex));
						initialOffset+=nThreads*blockSize;
					}
					while(read!=0);
				} catch (TimeLimitExceededException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					try {
						// Runs on every exit once the output file is open, including after
						// exceptions while reading.
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return res;
	}

	private static Thread writeFile(final Cache cache) 
	{
		Thread res = new Thread(new Runnable() {
			public void run() 
			{
				InputStream input = null;
				try {
					input = new FileInputStream(System.getProperty("cachetest.dir", "/home/user/tmp/ConcurrentTests")+"/file");
					WriterToCache w = new WriterToCache(input, cache, 0);
					w.write();
				} catch (TimeLimitExceededException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		res.start();
		return res;
	}	
	
}
