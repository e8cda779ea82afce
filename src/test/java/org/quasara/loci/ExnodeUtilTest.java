/*
 * Tests for the exnode helpers, using a file written to and read back from disk, plus lists of
 * data and parity mappings. The helpers alloc and map build allocations with three distinct
 * capabilities, and mappings that carry offset and length metadata. One test writes an exnode with
 * parity metadata to a local file, parses it back, and checks its metadata and mappings. The
 * others check the ordering and grouping of data mappings, the total length, lookup by capability,
 * and cloning through ExnodeCorruptor.
 */
package org.quasara.loci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.quasara.core.ExnodeFileDescriptor;
import org.quasara.ibp.IbpProtocol;
import org.quasara.transport.CapabilitySet;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.exnode.StringMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

public class ExnodeUtilTest {
	private static Allocation alloc(String host, int n) throws Exception {
		String base = "ibp://" + host + ":6714/0#key" + n + "/";
		return new Allocation(new Capability(base + "1/READ"), new Capability(base + "2/WRITE"), new Capability(base + "3/MANAGE"));
	}

	/**
	 * Adds exnode_offset and logical_length metadata to m and sets its allocation, which may be
	 * null. It returns the same m, so it can be passed inline to mappings().add.
	 */
	private static Mapping map(Mapping m, long offset, long length, Allocation a) {
		m.add(new IntegerMetadata("exnode_offset", offset));
		m.add(new IntegerMetadata("logical_length", length));
		m.setAllocation(a);
		return m;
	}

	@Test
	public void exnodeOnLocalFileKeepsMappingsCapabilitiesAndMetadata() throws Exception {
		// The asserts below show what createExnodeWithParity(2, 4) records: Version "3.0",
		// fault_tolerance 2 and number_of_depots_used 4.
		Exnode ex = ExnodeUtil.createExnodeWithParity(2, 4);
		// The file name contains <, > and &, so the round trip checks that the text form escapes
		// and restores them.
		ex.metadata().add(new StringMetadata("filename", "a<b>&c.txt"));
		ex.mappings().add(map(new DataMapping(), 0, 1024, alloc("d1", 1)));
		ex.mappings().add(map(new ParityMapping(), 0, 512, alloc("d1", 2)));
		// A parity mapping with no allocation must come back with a null allocation but keep its
		// offset of 1024.
		ex.mappings().add(map(new ParityMapping(), 1024, 512, null));

		File dir = Files.createTempDirectory("exnode").toFile();
		// Writes the descriptor's string form to file "f" in a fresh temporary directory. Reading
		// it back and calling fromString rebuilds the exnode.
		ExnodeUtil.putExnodeOnLocalFile(new ExnodeFileDescriptor(ex).toString(), dir.getPath(), "f");
		ExnodeFileDescriptor fd = new ExnodeFileDescriptor();
		fd.fromString(ExnodeUtil.getExnodeFromLocalFile(dir.getPath(), "f"));
		Exnode back = fd.getExnode();

		assertEquals("3.0", back.metadata().getMetadata("Version").getString());
		assertEquals(Long.valueOf(2), back.metadata().getMetadata("fault_tolerance").getInteger());
		assertEquals(Long.valueOf(4), back.metadata().getMetadata("number_of_depots_used").getInteger());
		assertEquals("a<b>&c.txt", back.metadata().getMetadata("filename").getString());
		// The mappings are taken by position, so this relies on them coming back in the order they
		// were added: data, parity, then the one without an allocation.
		Iterator<Mapping> it = back.mappings().iterator();
		Mapping data = it.next(), parity = it.next(), failed = it.next();
		assertTrue(data instanceof DataMapping);
		assertEquals(1024, ((DataMapping) data).getLogicalLength());
		assertEquals(alloc("d1", 1).getManageCapability(), data.getAllocation().getManageCapability());
		assertTrue(parity instanceof ParityMapping);
		assertEquals(alloc("d1", 2).getReadCapability(), parity.getAllocation().getReadCapability());
		assertEquals(Long.valueOf(512), parity.getMetadata("logical_length").getInteger());
		assertTrue(failed instanceof ParityMapping);
		assertNull(failed.getAllocation());
		assertEquals(1024, failed.getExnodeOffset());
	}

	@Test
	public void dataMappingsAreOrderedGroupedByOffsetAndGiveTheLength() throws Exception {
		Exnode ex = new BasicExnode();
		// Data mappings are added out of order: offset 1024 on d2, offset 0 on d1, then offset
		// 1024 again on d3. A parity mapping at 1024 with length 4096 is added last.
		Mapping second = map(new DataMapping(), 1024, 1000, alloc("d2", 1));
		ex.mappings().add(second);
		ex.mappings().add(map(new DataMapping(), 0, 1024, alloc("d1", 2)));
		ex.mappings().add(map(new DataMapping(), 1024, 1000, alloc("d3", 3)));
		ex.mappings().add(map(new ParityMapping(), 1024, 4096, alloc("d2", 4)));

		// The parity mapping is left out, giving 3 data mappings. They are sorted by offset, and
		// the two at 1024 keep their insertion order, so the first-added one (second) lands at
		// index 1.
		List<DataMapping> sorted = ExnodeUtil.getAllDataMappings(ex);
		assertEquals(3, sorted.size());
		assertEquals(0, sorted.get(0).getExnodeOffset());
		assertSame(second, sorted.get(1));
		// The length is 1024 + 1000 = 2024, the end of the data at offset 1024. The parity
		// mapping, which would end at 5120, does not count.
		assertEquals(2024, ExnodeUtil.getLength(ex.mappings()));

		// Read capabilities are grouped by offset. Offset 0 holds one capability of size 1024, and
		// offset 1024 holds two replicas of size 1000.
		Map<Long, CapabilitySet> groups = ExnodeUtil.getCapabilitiesGroupedByOffset(ExnodeUtil.getAllData(ex.mappings()),
				IbpProtocol.CapabilityTypes.IBP_READCAP);
		assertEquals(2, groups.size());
		assertEquals(1, groups.get(0L).getNumberOfCapabilities());
		assertEquals(1024, groups.get(0L).getCapabilitySize());
		assertEquals(2, groups.get(1024L).getNumberOfCapabilities());
		assertEquals(1000, groups.get(1024L).getCapabilitySize());

		// The manage capability is rebuilt with the same arguments, so it compares equal and finds
		// the original mapping object.
		Capability manage = alloc("d2", 1).getManageCapability();
		assertSame(second, ExnodeUtil.findMappingInExnode(ex, manage, IbpProtocol.CapabilityTypes.IBP_MANAGECAP));
	}

	@Test
	public void aCorruptedExnodeKeepsItsMappingsButNotTheirReadCapabilities() throws Exception {
		Exnode ex = new BasicExnode();
		ex.mappings().add(map(new DataMapping(), 2048, 1024, alloc("d1", 1)));
		// Cloning through the corruptor keeps the mapping's offset and length, but the read
		// capability of the copy points at host "garbage.garbage".
		Mapping copy = ExnodeUtil.clone(new ExnodeCorruptor(ex, 1)).mappings().iterator().next();
		assertEquals(2048, copy.getExnodeOffset());
		assertEquals(1024, ((DataMapping) copy).getLogicalLength());
		assertEquals("garbage.garbage", copy.getAllocation().getReadCapability().getHost());
	}
}
