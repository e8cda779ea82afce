package org.quasara.loci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.ibp.Depot;
import edu.utk.cs.loci.transfer.DepotList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import standin.IbpDepot;

public class WriterTest {
	@Test
	public void fileGoesIntoBlocksOnTheDepotsInTurn() throws Exception {
		IbpDepot a = new IbpDepot(0), b = new IbpDepot(0);
		a.start();
		b.start();
		byte[] data = new byte[2500];
		// The fixed seed makes the file contents the same on every run.
		new Random(1).nextBytes(data);
		File f = File.createTempFile("writer", ".bin");
		Files.write(f.toPath(), data);
		DepotList list = new DepotList();
		list.add(new Depot[] { new Depot("127.0.0.1", a.getPort()), new Depot("127.0.0.1", b.getPort()) });

		BasicExnode exnode = new BasicExnode();
		// The asserts take 1000 as the block size. The blocks start at offsets 0, 1000 and 2000,
		// the last one only 500 bytes long. Six mappings for three blocks means each block appears
		// twice.
		Writer.write(exnode, f.getPath(), 1000, 2, 3600, 2, list, null);

		int count = 0;
		Set<Integer> ports = new HashSet<Integer>();
		for (Mapping m : exnode.mappings()) {
			DataMapping map = (DataMapping) m;
			int offset = (int) map.getExnodeOffset();
			int length = (int) map.getLogicalLength();
			assertEquals(offset == 2000 ? 500 : 1000, length);
			assertArrayEquals(Arrays.copyOfRange(data, offset, offset + length), map.read(10000, length, 0, 0));
			// Collecting the read capability ports shows whether both depots received blocks; one
			// depot alone would leave a single port.
			ports.add(map.getAllocation().getReadCapability().getPort());
			count++;
		}
		assertEquals(6, count);
		assertEquals(2, ports.size());
		f.delete();
		a.stop();
		b.stop();
	}
}
