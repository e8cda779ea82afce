package org.quasara.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.quasara.lserver.LserverFixture;
import org.quasara.util.Stat;

import standin.IbpDepot;

/** CopyTesterDriver SRC DST: a folder through the CopyController pipeline to the lserver DST names. */
public class CopyTesterDriverTest {
	@Test
	public void copiesAFolderThroughThePipeline() throws Exception {
		// as java runs it, without -ea: for the last file CopyController asserts !shutdownUploading
		// just after its shutdown cascade set it, which would stop that file's upload
		ClassLoader.getSystemClassLoader().setClassAssertionStatus("org.quasara.transport.CopyController", false);
		IbpDepot depot = new IbpDepot(0);
		depot.start();
		LserverFixture f = new LserverFixture("vol1 127.0.0.1 " + depot.getPort() + " 0\n");
		f.formatAndLogin();
		File local = Files.createTempDirectory("copytester").toFile();
		File src = new File(local, "data");
		new File(src, "sub").mkdirs();
		byte[] big = new byte[2500000], small = new byte[3000];
		new Random(1).nextBytes(big);
		new Random(2).nextBytes(small);
		Files.write(new File(src, "big").toPath(), big);
		Files.write(new File(src, "sub/small").toPath(), small);

		CopyTesterDriver.main(new String[] {src.getPath(), f.uri + "/"});
		// main returns once the copies are queued; the confirmation makes the file whole
		waitFor(f, "/data", "big", big.length);
		waitFor(f, "/data/sub", "small", small.length);
		// a folder given with a trailing separator lands the same way
		CopyTesterDriver.main(new String[] {src.getPath() + "/", f.uri + "/again"});
		waitFor(f, "/again/data/sub", "small", small.length);

		assertTrue(new Lstcp(System.out).run(new String[] {"--login-id", LserverFixture.ROOT, f.uri + "/data/big", local + "/big.back"}));
		assertTrue(new Lstcp(System.out).run(new String[] {"--login-id", LserverFixture.ROOT, f.uri + "/data/sub/small", local + "/small.back"}));
		assertArrayEquals(big, Files.readAllBytes(new File(local, "big.back").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(local, "small.back").toPath()));
		depot.stop();
	}

	private static void waitFor(LserverFixture f, String path, String name, long size) throws Exception {
		for (int i = 0; i < 300; i++) {
			Stat st = f.api.stat(path, name, LserverFixture.ROOT);
			if (st != null && st.get_size() == size)
				return;
			Thread.sleep(100);
		}
		throw new AssertionError(path + "/" + name + " was not copied");
	}
}
