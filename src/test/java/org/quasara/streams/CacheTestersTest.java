/*
 * Writes a seeded random file into a temporary directory named by cachetest.dir, runs the cache
 * and gap demos on it and checks their output. It then drives SerialReaderSyncFile, Cache,
 * WriterToCache and ReaderFromCache directly, using piped and failing streams, to test how readers
 * wait, give up and see the end of data.
 */
package org.quasara.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.util.Display;

/** The cache and gap map demos, with their files in a temporary -Dcachetest.dir, and the cache rules that SerialReaderSyncFile rests on. */
public class CacheTestersTest {
	/**
	 * Blocks are 1,000,000 bytes; the data is five full blocks plus 500,000 bytes, so block 5 is
	 * half a block.
	 */
	private static final int BLOCK = 1000000;
	private File dir;
	private byte[] data;

	@Before
	public void input() throws Exception {
		dir = Files.createTempDirectory("cachetest").toFile();
		System.setProperty("cachetest.dir", dir.getPath());
		data = new byte[5 * BLOCK + 500000];
		// A fixed seed gives the same bytes on every run.
		new Random(5).nextBytes(data);
		Files.write(new File(dir, "file").toPath(), data);
	}

	@After
	public void clear() {
		// Clearing the property keeps later tests from picking up this run's directory.
		System.clearProperty("cachetest.dir");
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	/**
	 * Joins the given blocks in order; Math.min clips the last block, so block 5 contributes
	 * 5,500,000 − 5,000,000 = 500,000 bytes.
	 */
	private byte[] blocks(int... n) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i : n)
			b.write(data, i * BLOCK, Math.min(BLOCK, data.length - i * BLOCK));
		return b.toByteArray();
	}

	@Test
	public void cacheTesterDealsTheBlocksToTwoReaders() throws Exception {
		CacheTester.main(new String[0]);
		// The blocks are dealt alternately: even-numbered blocks to file_0 and odd-numbered blocks
		// to file_1.
		assertArrayEquals(blocks(0, 2, 4), read("file_0"));
		assertArrayEquals(blocks(1, 3, 5), read("file_1"));
	}

	@Test
	public void serialCacheTesterCopiesTheFile() throws Exception {
		SerialCacheTester.main(new String[0]);
		assertArrayEquals(data, read("file2"));
	}

	@Test
	public void gapTesterJoinsTouchingGaps() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Display.setOutput(new PrintStream(out, true));
		try {
			GapTester.main(new String[0]);
		} finally {
			Display.setOutput(System.out);
		}
		// Every map printout starts with the header, so the split yields an empty first element
		// followed by the four map bodies.
		String[] maps = out.toString().split("Offset\tLength\n");
		assertEquals(Arrays.asList("", "[0\t\t2]\n", "[0\t\t2]\n[4\t\t1]\n", "[0\t\t2]\n[4\t\t2]\n"), Arrays.asList(maps));
	}

	/** As transport.Connection reads a slice: 15 bytes, then 10 from the middle of a block. */
	@Test(timeout = 20000)
	public void serialReaderSyncFileReadsSlicesAcrossBlocks() throws Exception {
		// The source holds only the first 25 bytes, so the two reads together use all of it; the
		// second argument of read is the file offset.
		SerialReaderSyncFile f = new SerialReaderSyncFile(new ByteArrayInputStream(data, 0, 25), 2, 10, 3);
		byte[] first = new byte[15], second = new byte[10];
		assertEquals(15, f.read(first, 0));
		assertEquals(10, f.read(second, 15));
		f.close();
		assertArrayEquals(Arrays.copyOf(data, 15), first);
		assertArrayEquals(Arrays.copyOfRange(data, 15, 25), second);
	}

	/** One pooled reader: a second read waits for it, and a failed read gives it back empty. */
	@Test(timeout = 20000)
	public void theReaderPoolLendsEachReaderInTurn() throws Exception {
		PipedOutputStream feed = new PipedOutputStream();
		SerialReaderSyncFile f = new SerialReaderSyncFile(new PipedInputStream(feed), 1, 10, 3);
		byte[][] got = {new byte[10], new byte[10]};
		Thread[] r = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int k = i;
			r[k] = new Thread(() -> {
				try {
					f.read(got[k], 10 + 10 * k);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			r[k].start();
			// Waiting until each thread blocks makes the offset-10 reader queue before the
			// offset-20 reader, before any data exists.
			waitUntilWaiting(r[k]);
		}
		feed.write(data, 0, 40);
		// Closing the pipe lets the reader see the end of the data after the 40 bytes.
		feed.close();
		r[0].join();
		r[1].join();
		assertArrayEquals(Arrays.copyOfRange(data, 10, 20), got[0]);
		assertArrayEquals(Arrays.copyOfRange(data, 20, 30), got[1]);
		try {
			// The earlier reads have moved past offset 0, so a read from there is expected to
			// throw.
			f.read(new byte[20], 0);
			fail("block 1 was read already");
		} catch (IOException expected) {
		}
		// A read at offset 30 still succeeds after the failure, so the pool still lends its one
		// reader.
		assertEquals(10, f.read(got[0], 30));
		assertArrayEquals(Arrays.copyOfRange(data, 30, 40), got[0]);
		f.close();
	}

	/** Two readers wait for block 0; the one that finds it read gives up and leaves the only block to the writer. */
	@Test(timeout = 20000)
	public void aReaderThatGivesUpLeavesTheLastBlockToTheWriter() throws Exception {
		Cache c = new Cache(1, 10);
		Thread[] r = new Thread[2];
		for (int i = 0; i < 2; i++) {
			r[i] = new Thread(() -> {
				try {
					// Both threads wait for offset 0; the thread that comes after the block was
					// consumed gets BlockIsGoneForever, which counts as a normal exit.
					CacheElement ce = c.getAvailableBlock(0);
					ce.read(new ByteArrayOutputStream(), 0, 10);
					c.returnBlock(ce);
				} catch (Cache.BlockIsGoneForever gone) {
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			r[i].start();
			waitUntilWaiting(r[i]);
		}
		// Filling offset 0 with 10 bytes and returning the block wakes both waiting readers.
		CacheElement e = c.getEmptyBlock(0);
		e.write(0, new ByteArrayInputStream(data), 10);
		c.returnBlock(e);
		r[0].join();
		r[1].join();
		// This call needs the single block back, so it proceeds only after one reader has returned
		// the block and the other has given up.
		e = c.getEmptyBlock(10);
		// the end of data, in the block that held offset 0: that block stays gone
		assertEquals(-1, e.write(10, new ByteArrayInputStream(new byte[0]), 10));
		c.returnBlock(e);
		try {
			c.getAvailableBlock(0);
			fail("block 0 was read already");
		} catch (Cache.BlockIsGoneForever expected) {
		}
	}

	/** The source fails in its second block: readers get the first one and then the end of the file. */
	@Test(timeout = 20000)
	public void aFailedSourceEndsTheFileWhereItFailed() throws Exception {
		Cache c = new Cache(2, 10);
		// The stream yields 10 good bytes, then throws from its second part on the next read.
		InputStream failing = new SequenceInputStream(new ByteArrayInputStream(data, 0, 10), new InputStream() {
			public int read() throws IOException {
				throw new IOException("disk error");
			}
		});
		try {
			new WriterToCache(failing, c, 0).write();
			fail("the source failed");
		} catch (IOException expected) {
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Asking for 100 bytes from offset 0 gives only the 10 bytes written before the failure.
		assertEquals(10, new ReaderFromCache(out, c).read(0, 100));
		assertArrayEquals(Arrays.copyOf(data, 10), out.toByteArray());
	}

	private static void waitUntilWaiting(Thread t) throws InterruptedException {
		// Polls every 10 ms until the thread waits or has died; the liveness check ends the loop
		// if the thread exits without waiting.
		while (t.isAlive() && t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
	}
}
