/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exnode;

public class StringMetadata extends Metadata {
	private static final long serialVersionUID = 1L;
	private final String value;

	public StringMetadata(String name, String value) {
		super(name);
		this.value = value;
	}

	public String getString() {
		return value;
	}

	public String getType() {
		return "string";
	}
}
