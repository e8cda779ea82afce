/*
 * Copies one file into a shared Cache of 10 blocks of 1,000,000 bytes on a writer thread, while a
 * second thread reads the cache from offset 0 to the end of the file and writes it to another
 * file. Both threads are started before either join, so writing and reading overlap.
 */
package org.quasara.streams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.quasara.util.Log;

/**
 * Test to showcase how ONE writer serializes the creation of cache blocks for multiple readers
 * to see.
 *
 */
public class SerialCacheTester {

	public static void main(String[] args) {
		
		try {
			Cache cache = new Cache(10, 1000000);
			Thread w = writeFile(cache);
			Thread r = readFile(cache);
			w.join();
			r.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Simple read test.
	 */
	private static Thread readFile(final Cache cache) {
		Thread res = new Thread(new Runnable() {
			public void run() {
				OutputStream output;
				try {
					// The directory comes from the cachetest.dir system property, with a fixed
					// fallback; the copy is written to file2, while the writer thread reads its
					// source from file.
					output = new FileOutputStream(System.getProperty("cachetest.dir", "/home/user/tmp/ConcurrentTests")+"/file2");
					SerialTestReaderFromCache r = new SerialTestReaderFromCache(output, cache);
					long read = r.read();
					output.close();
					Log.info("read " + read);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		res.start();
		return res;
	}
	
	private static Thread writeFile(final Cache cache) {
		Thread res = new Thread(new Runnable() {
			public void run() {
				InputStream input;
				try {
					input = new FileInputStream(System.getProperty("cachetest.dir", "/home/user/tmp/ConcurrentTests")+"/file");
					WriterToCache w = new WriterToCache(input, cache, 0);
					w.write();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		res.start();
		return res;
	}	
}
