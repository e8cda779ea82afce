package org.quasara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Test;
import org.quasara.client.LocalFileSpecifier;

/** The two Composite walks: DualFile over local files, CompositeClientSideLstoreFile over a FileSpecifier. */
public class CompositeTest {
	@Test
	public void dualFileDeletesItselfOnly() throws Exception {
		File dir = Files.createTempDirectory("dual").toFile(), file = new File(dir, "f");
		assertTrue(file.createNewFile());
		assertFalse(new DualFile(dir).delete());
		assertTrue(file.exists());
		assertTrue(new DualFile(file).delete());
		assertFalse(file.exists());
		assertTrue(new DualFile(dir).delete());
	}

	/** The listing shrinks after the first window of 100 names was read: the walk still ends. */
	@Test
	public void compositeClientSideLstoreFileEndsWhenTheListingShrinks() throws Exception {
		File dir = Files.createTempDirectory("listing").toFile();
		for (int i = 0; i < 101; i++)
			assertTrue(new File(dir, "f" + i).createNewFile());
		Iterator<CompositeClientSideLstoreFile> it = new CompositeClientSideLstoreFile(new LocalFileSpecifier(dir.getPath())).iterator();
		assertTrue(it.hasNext());
		new File(dir, "f0").delete();
		new File(dir, "f1").delete();
		int n = 0;
		while (it.hasNext() && n < 200) {
			it.next();
			n++;
		}
		assertEquals(101, n);
	}
}
