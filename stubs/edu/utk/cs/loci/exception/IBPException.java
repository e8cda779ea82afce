/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.exception;

/** A failed IBP operation, carrying the IbpProtocol error code. */
public class IBPException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int error;

	public IBPException(int error) {
		super("IBP error " + error);
		this.error = error;
	}

	public IBPException(String message) {
		super(message);
		int code = 0;
		try {
			code = Integer.parseInt(message.trim());
		} catch (NumberFormatException e) {
		}
		this.error = code;
	}

	public int getError() {
		return error;
	}
}
