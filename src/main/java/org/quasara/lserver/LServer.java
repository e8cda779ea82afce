/*
 * Server subclass built from a TransactionFactory; serve just calls the base implementation.
 */
package org.quasara.lserver;

import java.io.IOException;

import org.quasara.net.Server;
import org.quasara.net.TransactionFactory;

public class LServer extends Server {
	
	@Override
	public void serve(int port) throws IOException {
		super.serve(port);
	}

	protected LServer(TransactionFactory factory) {
		super(factory);
	}
}
