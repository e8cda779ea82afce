/*
 * Holds a file's exnode in memory and converts it to and from XML text through XmlToExnode, so
 * storage can keep it as a string.
 */
package org.quasara.core;

import org.quasara.ibp.stream.SerializeException;
import org.quasara.loci.XmlToExnode;

import edu.utk.cs.loci.exnode.Exnode;

/**
 * A file's exnode, kept as its XML.
 */
public class ExnodeFileDescriptor implements FileDescriptor {
	private Exnode exnode;

	/**
	 * Leaves exnode null until fromString fills it.
	 */
	public ExnodeFileDescriptor() {
	}

	public ExnodeFileDescriptor(Exnode exnode) {
		this.exnode = exnode;
	}

	public Exnode getExnode() {
		return exnode;
	}

	public void fromString(String s) throws Exception {
		exnode = XmlToExnode.toExnode(s);
	}

	public String toString() {
		try {
			return XmlToExnode.fromExnode(exnode);
		} catch (SerializeException e) {
			// toString cannot declare checked exceptions, so a serialization failure is rethrown
			// unchecked with its cause attached.
			throw new IllegalStateException(e);
		}
	}
}
