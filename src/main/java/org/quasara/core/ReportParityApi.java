/*
 * Lets a weaver job report a parity failure, answering with a boolean.
 */
package org.quasara.core;

import org.quasara.erasure.WeaverJob;

public interface ReportParityApi {
	
	
	
	public boolean reportParityFailure(WeaverJob job);

}
