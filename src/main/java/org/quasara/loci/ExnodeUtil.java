package org.quasara.loci;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.quasara.ibp.IbpProtocol;
import org.quasara.transport.CapabilityList;
import org.quasara.transport.CapabilitySet;
import org.quasara.util.Log;

import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.exnode.MappingSet;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.ibp.Capability;

/**
 * Static helpers over exnodes. Data mappings are the DataMapping instances; ParityMappings are
 * kept apart from them.
 */
public class ExnodeUtil {

	/** The data mappings, in the order of the set. */
	@SuppressWarnings("unchecked")
	public static <T extends Mapping> Iterator<T> getAllData(MappingSet mappings) {
		List<T> out = new ArrayList<T>();
		for (Mapping m : mappings)
			if (m instanceof DataMapping)
				out.add((T) m);
		return out.iterator();
	}

	/** The data mappings sorted by exnode_offset; mappings at the same offset keep their order. */
	public static List<DataMapping> getAllDataMappings(Exnode exnode) {
		List<DataMapping> out = new ArrayList<DataMapping>();
		for (Iterator<DataMapping> i = getAllData(exnode.mappings()); i.hasNext();)
			out.add(i.next());
		Collections.sort(out, new Comparator<DataMapping>() {
			public int compare(DataMapping a, DataMapping b) {
				return Long.compare(a.getExnodeOffset(), b.getExnodeOffset());
			}
		});
		return out;
	}

	public static Iterator<ParityMapping> getAllSliceParity(Exnode exnode) {
		List<ParityMapping> out = new ArrayList<ParityMapping>();
		for (Mapping m : exnode.mappings())
			if (m instanceof ParityMapping)
				out.add((ParityMapping) m);
		return out.iterator();
	}

	/** The distinct hosts of the data mappings' read capabilities. */
	public static Vector<String> getDepotsFromExnode(Exnode exnode) {
		Vector<String> hosts = new Vector<String>();
		for (Iterator<DataMapping> i = getAllData(exnode.mappings()); i.hasNext();) {
			String host = i.next().getAllocation().getReadCapability().getHost();
			if (!hosts.contains(host))
				hosts.add(host);
		}
		return hosts;
	}

	/** The file size: the end of the data mapping that ends last. Parity mappings do not count. */
	public static long getLength(Iterable<? extends Mapping> mappings) {
		long length = 0;
		for (Mapping m : mappings)
			if (m instanceof DataMapping)
				length = Math.max(length, m.getExnodeOffset() + ((DataMapping) m).getLogicalLength());
		return length;
	}

	/**
	 * One CapabilitySet per exnode_offset, holding the given capability of every mapping there (the
	 * replicas of one block), sized by the first mapping's logical_length.
	 */
	public static Map<Long, CapabilitySet> getCapabilitiesGroupedByOffset(Iterator<? extends Mapping> mappings,
			IbpProtocol.CapabilityTypes type) {
		Map<Long, CapabilitySet> groups = new TreeMap<Long, CapabilitySet>();
		while (mappings.hasNext()) {
			Mapping m = mappings.next();
			Capability cap = m.getAllocation().getCapability(type);
			CapabilitySet set = groups.get(m.getExnodeOffset());
			if (set == null)
				groups.put(m.getExnodeOffset(), new CapabilityList(cap, m.getMetadata("logical_length").getInteger().intValue()));
			else
				set.addCapability(cap);
		}
		return groups;
	}

	/** The mapping itself (not a copy) whose capability of the given type is cap, or null. */
	public static Mapping findMappingInExnode(Exnode exnode, Capability cap, IbpProtocol.CapabilityTypes type) {
		for (Mapping m : exnode.mappings())
			if (m.getAllocation() != null && cap.equals(m.getAllocation().getCapability(type)))
				return m;
		return null;
	}

	public static Exnode createExnodeWithParity(int ft, int nDepots) {
		Exnode exnode = new BasicExnode();
		exnode.metadata().add(new IntegerMetadata("fault_tolerance", ft));
		exnode.metadata().add(new IntegerMetadata("number_of_depots_used", nDepots));
		return exnode;
	}

	/** A new exnode with the same metadata and copies of the mappings, sharing their allocations. */
	public static Exnode clone(Exnode exnode) {
		Exnode out = new BasicExnode();
		for (Metadata m : exnode.metadata())
			out.metadata().add(m);
		for (Mapping m : exnode.mappings()) {
			Mapping copy = m instanceof ParityMapping ? new ParityMapping() : new DataMapping();
			for (Metadata md : m)
				copy.add(md);
			copy.setAllocation(m.getAllocation());
			out.mappings().add(copy);
		}
		return out;
	}

	/** @return the exnode XML held in the file, or null when it cannot be read */
	public static String getExnodeFromLocalFile(String parent, String name) {
		try {
			return new String(Files.readAllBytes(new File(parent, name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.error("Cannot read exnode " + new File(parent, name) + ": " + e);
			return null;
		}
	}

	/** Replaces the file's contents with the exnode XML. */
	public static void putExnodeOnLocalFile(String xml, String parent, String name) {
		try {
			Files.write(new File(parent, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.error("Cannot write exnode " + new File(parent, name) + ": " + e);
		}
	}
}
