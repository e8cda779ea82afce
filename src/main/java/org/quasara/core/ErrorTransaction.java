package org.quasara.core;

/**
 * The reply to a request nobody serves: an error status.
 */
public class ErrorTransaction extends DefaultReplyTransaction {

	public ErrorTransaction() {
		super(false);
	}
}
