/*
 * Copy tester whose performCopy has an empty body, so running it copies no data.
 */
package org.quasara.client;

import java.io.IOException;

public class PipelineCopyTester extends AbstractCopyTester {

	public PipelineCopyTester(String src, String dst) {
		super(src, dst);
	}

	/** 
	 * for testing pipeline copy
	 */
	@Override
	public void performCopy() throws IOException {
	}

}
