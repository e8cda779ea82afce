/*
 * Turns exnode XML into a BasicExnode and back. Parsing reads only the direct element children of
 * the root and skips any that are neither metadata nor mapping. Each mapping's nested metadata and
 * capabilities become its metadata list and allocation. Serializing writes all metadata before all
 * mappings and stops at the first mapping that gives no XML.
 */
package org.quasara.loci;

import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.quasara.ibp.stream.SerializeException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import edu.utk.cs.loci.exception.DeserializeException;
import edu.utk.cs.loci.exnode.DataMapping;
import edu.utk.cs.loci.exnode.Exnode;
import edu.utk.cs.loci.exnode.IntegerMetadata;
import edu.utk.cs.loci.exnode.Metadata;
import edu.utk.cs.loci.exnode.StringMetadata;
import edu.utk.cs.loci.ibp.Allocation;
import edu.utk.cs.loci.ibp.Capability;

/**
 * Reads and writes exnodes as XML: exnode:metadata (name, type "string" or "integer") and
 * exnode:mapping elements, each holding its own metadata and exnode:read/write/manage
 * capabilities. A mapping of type "parity" reads back as a ParityMapping. Every thread parses
 * with its own DocumentBuilder.
 */
public class XmlToExnode {
	/**
	 * DocumentBuilder is not thread-safe, so each thread builds and keeps its own on first use.
	 */
	private static final ThreadLocal<DocumentBuilder> builders = new ThreadLocal<DocumentBuilder>() {
		protected DocumentBuilder initialValue() {
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	public static Exnode toExnode(String xml) throws DeserializeException {
		try {
			// A DeserializeException passes through unchanged. Parser and I/O errors are wrapped,
			// and only their message is kept.
			return toExnode(builders.get().parse(new InputSource(new StringReader(xml))));
		} catch (DeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializeException("Cannot parse exnode: " + e.getMessage());
		}
	}

	public static Exnode fromXML(String fileUri) throws DeserializeException {
		try {
			// The string is handed to the parser as a URI, not as XML text.
			return toExnode(builders.get().parse(fileUri));
		} catch (DeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new DeserializeException("Cannot read exnode " + fileUri + ": " + e.getMessage());
		}
	}

	public static String fromExnode(Exnode exnode) throws SerializeException {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?>\n<exnode xmlns:exnode=\"http://loci.cs.utk.edu/exnode\">\n");
		for (Metadata m : exnode.metadata())
			out.append(m.toXML()).append('\n');
		for (Mapping map : exnode.mappings()) {
			String xml = map.toXML();
			if (xml == null)
				throw new SerializeException("A mapping at offset " + map.getExnodeOffset() + " has no XML form");
			out.append(xml).append('\n');
		}
		return out.append("</exnode>\n").toString();
	}

	private static Exnode toExnode(Document doc) throws DeserializeException {
		Exnode exnode = new BasicExnode();
		for (Element e : children(doc.getDocumentElement())) {
			if (name(e).equals("metadata"))
				exnode.metadata().add(toMetadata(e));
			else if (name(e).equals("mapping"))
				exnode.mappings().add(toMapping(e));
		}
		return exnode;
	}

	private static Mapping toMapping(Element e) throws DeserializeException {
		// getAttribute returns an empty string when the attribute is absent, so any mapping
		// without type "parity" becomes a DataMapping.
		Mapping map = "parity".equals(e.getAttribute("type")) ? new ParityMapping() : new DataMapping();
		Capability read = null, write = null, manage = null;
		for (Element child : children(e)) {
			String name = name(child);
			if (name.equals("metadata"))
				map.add(toMetadata(child));
			else if (name.equals("read"))
				read = toCapability(child);
			else if (name.equals("write"))
				write = toCapability(child);
			else if (name.equals("manage"))
				manage = toCapability(child);
		}
		// An allocation is set only if at least one capability was present. Any capability that
		// was missing stays null inside it.
		if (read != null || write != null || manage != null)
			map.setAllocation(new Allocation(read, write, manage));
		return map;
	}

	private static Capability toCapability(Element e) throws DeserializeException {
		try {
			// Surrounding whitespace is trimmed so that indented XML still yields a valid
			// capability URI.
			return new Capability(e.getTextContent().trim());
		} catch (URISyntaxException ex) {
			throw new DeserializeException("Bad capability: " + ex.getMessage());
		}
	}

	private static Metadata toMetadata(Element e) throws DeserializeException {
		String name = e.getAttribute("name");
		String type = e.getAttribute("type");
		// String values are kept exactly as written. Only integer values are trimmed before
		// parsing.
		String value = e.getTextContent();
		if (type.equals("string"))
			return new StringMetadata(name, value);
		// A missing type attribute reads as an empty string, so it is rejected here as unknown.
		if (!type.equals("integer"))
			throw new DeserializeException("Metadata " + name + " has unknown type " + type);
		try {
			return new IntegerMetadata(name, Long.parseLong(value.trim()));
		} catch (NumberFormatException ex) {
			throw new DeserializeException("Metadata " + name + " is not an integer: " + value);
		}
	}

	/** The element's name without its namespace prefix. */
	private static String name(Element e) {
		String name = e.getTagName();
		// With no colon, indexOf gives -1 and the whole tag is returned. For example,
		// "exnode:mapping" becomes "mapping".
		return name.substring(name.indexOf(':') + 1);
	}

	private static List<Element> children(Element parent) {
		List<Element> out = new ArrayList<Element>();
		// Text, whitespace and comment nodes are skipped, so only element children are returned.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				out.add((Element) n);
		return out;
	}
}
