package org.quasara.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.util.Display;

/** The cache and gap map demos, with their files in a temporary -Dcachetest.dir. */
public class CacheTestersTest {
	private static final int BLOCK = 1000000;
	private File dir;
	private byte[] data;

	@Before
	public void input() throws Exception {
		dir = Files.createTempDirectory("cachetest").toFile();
		System.setProperty("cachetest.dir", dir.getPath());
		data = new byte[5 * BLOCK + 500000];
		new Random(5).nextBytes(data);
		Files.write(new File(dir, "file").toPath(), data);
	}

	@After
	public void clear() {
		System.clearProperty("cachetest.dir");
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private byte[] blocks(int... n) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i : n)
			b.write(data, i * BLOCK, Math.min(BLOCK, data.length - i * BLOCK));
		return b.toByteArray();
	}

	@Test
	public void cacheTesterDealsTheBlocksToTwoReaders() throws Exception {
		CacheTester.main(new String[0]);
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
		String[] maps = out.toString().split("Offset\tLength\n");
		assertEquals(Arrays.asList("", "[0\t\t2]\n", "[0\t\t2]\n[4\t\t1]\n", "[0\t\t2]\n[4\t\t2]\n"), Arrays.asList(maps));
	}
}
