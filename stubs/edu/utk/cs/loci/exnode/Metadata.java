/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

import java.io.Serializable;

/** A named value of an exnode or of a mapping. */
public abstract class Metadata implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;

	protected Metadata(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** @return the value, or null when it is not an integer */
	public Long getInteger() {
		return null;
	}

	public abstract String getString();

	/** @return "integer" or "string" */
	public abstract String getType();

	public String toXML() {
		return "<exnode:metadata name=\"" + escape(name) + "\" type=\"" + getType() + "\">" + escape(getString()) + "</exnode:metadata>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
