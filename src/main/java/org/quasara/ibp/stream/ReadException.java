/*
 * Checked exception signalling a read failure, with an optional message and no state of its own.
 */
package org.quasara.ibp.stream;

public class ReadException extends Exception {

	private static final long serialVersionUID = -2606927698694399242L;

	public ReadException() {
		super();
	}

	public ReadException(String msg) {
		super(msg);
	}
}
