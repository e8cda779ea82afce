package org.quasara.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quasara.lserver.LserverFixture;
import org.quasara.transport.CopyController;
import org.quasara.util.Stat;

import standin.IbpDepot;

/** CopyTesterDriver SRC DST: a folder through the CopyController pipeline to the lserver DST names. */
public class CopyTesterDriverTest {
	private IbpDepot depot;
	private LserverFixture f;
	private File local;

	@Before
	public void start() throws Exception {
		depot = new IbpDepot(0);
		depot.start();
		f = new LserverFixture("vol1 127.0.0.1 " + depot.getPort() + " 0\n");
		f.formatAndLogin();
		local = Files.createTempDirectory("copytester").toFile();
	}

	@After
	public void stop() throws Exception {
		depot.stop();
	}

	@Test
	public void copiesAFolderThroughThePipeline() throws Exception {
		File src = new File(local, "data");
		new File(src, "sub").mkdirs();
		byte[] big = new byte[2500000], small = new byte[3000];
		new Random(1).nextBytes(big);
		new Random(2).nextBytes(small);
		Files.write(new File(src, "big").toPath(), big);
		Files.write(new File(src, "sub/small").toPath(), small);
		new File(src, "empty").createNewFile();

		CopyTesterDriver.main(new String[] {src.getPath(), f.uri + "/"});
		// main returns once the copies are queued; the confirmation makes the file whole
		waitFor(f, "/data", "big", big.length);
		waitFor(f, "/data/sub", "small", small.length);
		waitFor(f, "/data", "empty", 0);
		// a folder given with a trailing separator lands the same way
		CopyTesterDriver.main(new String[] {src.getPath() + "/", f.uri + "/again"});
		waitFor(f, "/again/data/sub", "small", small.length);

		assertTrue(new Lstcp(System.out).run(new String[] {"--login-id", LserverFixture.ROOT, f.uri + "/data/big", local + "/big.back"}));
		assertTrue(new Lstcp(System.out).run(new String[] {"--login-id", LserverFixture.ROOT, f.uri + "/data/sub/small", local + "/small.back"}));
		assertArrayEquals(big, Files.readAllBytes(new File(local, "big.back").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(local, "small.back").toPath()));
	}

	@Test
	public void aFileThatCannotBeReadOrAllocatedIsRefusedAndThePipelineEnds() throws Exception {
		byte[] small = new byte[3000];
		Files.write(new File(local, "small").toPath(), small);
		// parity over 3 depots, which the lserver has not: it refuses the allocations, of more files
		// than the 16 a controller admits at once
		final Options refusing = new Options();
		refusing.parseCmdLineArguments(new String[] {"--login-id", LserverFixture.ROOT, "--redundancy-level", "1,3", "file", "lserver:/"});
		// made in a group of its own, the controllers' pools start their threads there
		ThreadGroup pipeline = new ThreadGroup("pipeline");
		new Thread(pipeline, new Runnable() {
			public void run() {
				try {
					// a missing source has length 0, so the lserver gives it no slices
					CopyTesterDriver.main(new String[] {local + "/nosuch", f.uri});
					// one thread a stage: "gone" is allocated, uploaded and confirmed before "small"
					CopyController cc = new CopyController(1, 1, new CopyControllerCopyTester(null, null).opt);
					cc.addCopyOperation(local + "/gone", f.uri + "/gone", 3000);
					cc.addCopyOperation(local + "/small", f.uri + "/small", small.length);
					CopyController refused = new CopyController(refusing);
					for (int i = 0; i < 17; i++)
						refused.addCopyOperation(local + "/small", f.uri + "/refused" + i, small.length);
					refused.doneWithCopying();
					waitFor(f, "/", "small", small.length);
					// every allocation of cc has returned: its pools still close
					cc.doneWithCopying();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		for (int i = 0; i < 300 && pipeline.activeCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, pipeline.activeCount());
		assertEquals(small.length, f.api.stat("/", "small", LserverFixture.ROOT).get_size());
		assertNull(f.api.stat("/", "gone", LserverFixture.ROOT));
		assertNull(f.api.stat("/", "nosuch", LserverFixture.ROOT));
		assertNull(f.api.stat("/", "refused0", LserverFixture.ROOT));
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
