/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exception;

public class HostMismatchException extends Exception {
	private static final long serialVersionUID = 1L;

	public HostMismatchException(String message) {
		super(message);
	}
}
