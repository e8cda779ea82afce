/*
 * Checked exception with an optional message; neither constructor attaches a cause.
 */
package org.quasara.ibp.stream;

public class SerializeException extends Exception {
	private static final long serialVersionUID = -1569011346758352725L;

	public SerializeException() {
		super();
	}
	
	public SerializeException( String msg ){
		super(msg);
	}
	
}
