/*
 * Calls Filesystem's FUSE operations directly, as a client of the fixture lserver on localhost. It
 * checks return values, errno codes and what lands on the server. setUp runs once for the class
 * and builds the folders, the 5-byte file, the user and the rights. All tests share that state, so
 * the /new made by mkdir stays for the rest of the run.
 */
package org.quasara.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.loci.BasicExnode;
import org.quasara.lserver.LserverFixture;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import fuse.FuseException;
import fuse.FuseGetattrSetter;

/**
 * The FUSE operations against an lserver holding /docs/f (5 bytes by its exnode), where the
 * administrator gave the user "fuseuser" read and write rights on / and /docs.
 */
public class FilesystemTest {
	private static LserverFixture f;
	private static Filesystem fs;

	@BeforeClass
	public static void setUp() throws Exception {
		f = new LserverFixture();
		f.formatAndLogin();
		String root = LserverFixture.ROOT;
		assertTrue(f.api.mkDir("/", "docs", root));
		assertTrue(f.api.mkDir("/", "private", root));
		DataMapping m = new DataMapping();
		m.add(new IntegerMetadata("exnode_offset", 0));
		m.add(new IntegerMetadata("logical_length", 5));
		Exnode ex = new BasicExnode();
		ex.mappings().add(m);
		assertTrue(f.api.putExnode("/docs", "f", new ExnodeFileDescriptor(ex).toString(), root));

		assertTrue(f.api.addUser("fuseuser", "pw", root));
		// fuseuser gets the fusers attribute. The POA file fusepoa, placed on / and /docs, grants
		// r and w to that attribute; /private gets no POA file.
		assertTrue(f.api.addUserAttribute("fusers", "fuseuser", root));
		assertTrue(f.api.addPOAFile("/", "fusepoa", root));
		assertTrue(f.api.addPOAFile("/docs", "fusepoa", root));
		assertTrue(f.api.addPermission("r", "fusepoa", "fusers", root));
		assertTrue(f.api.addPermission("w", "fusepoa", "fusers", root));
		fs = new Filesystem("localhost", f.port);
	}

	@Test
	public void getattr() throws Exception {
		long[] got = new long[2];
		// Keeps only the mode and size out of all the attributes the setter receives.
		FuseGetattrSetter setter = (inode, mode, nlink, uid, gid, rdev, size, blocks, atime, mtime, ctime) -> {
			got[0] = mode;
			got[1] = size;
		};
		assertEquals(0, fs.getattr("/", setter));
		assertTrue(new org.quasara.util.ModeBase((int) got[0]).isdir());
		assertEquals(0, fs.getattr("/docs/f", setter));
		// The size comes from the exnode's logical_length of 5; no data was ever stored for f.
		assertEquals(5, got[1]);
		try {
			fs.getattr("/docs/none", setter);
			fail("a missing file has attributes");
		} catch (FuseException e) {
			// Errno 2 is ENOENT on Linux, the code for a missing path.
			assertEquals(2, e.getErrno());
		}
	}

	@Test
	public void getdir() throws Exception {
		List<String> names = new ArrayList<String>();
		// The filler lambda records each listed name; getdir returns 0 on success.
		assertEquals(0, fs.getdir("/docs", (name, inode, mode) -> names.add(name)));
		assertEquals(Arrays.asList("f"), names);
		try {
			fs.getdir("/none", (name, inode, mode) -> names.add(name));
			fail("a missing folder is listed");
		} catch (FuseException e) {
			assertEquals(2, e.getErrno());
		}
	}

	@Test
	public void mkdir() throws Exception {
		assertEquals(0, fs.mkdir("/new", 0755));
		// The new folder is checked by listing / as root on the server, not through the
		// filesystem.
		assertTrue(f.api.ls("/", LserverFixture.ROOT).contains("new"));
		// no rights on /private
		assertEquals(77, fs.mkdir("/private/x", 0755));
	}

	@Test
	public void statfs() throws Exception {
		int[] blockSize = new int[1];
		// Only bsize is kept from the values statfs reports.
		assertEquals(0, fs.statfs((bsize, blocks, free, avail, files, filesFree, namelen) -> blockSize[0] = bsize));
		assertEquals(1024 * 1024, blockSize[0]);
	}
}
