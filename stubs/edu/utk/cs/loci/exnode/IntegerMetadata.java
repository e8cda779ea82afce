/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

public class IntegerMetadata extends Metadata {
	private static final long serialVersionUID = 1L;
	private final long value;

	public IntegerMetadata(String name, long value) {
		super(name);
		this.value = value;
	}

	public Long getInteger() {
		return value;
	}

	public String getString() {
		return Long.toString(value);
	}

	public String getType() {
		return "integer";
	}
}
