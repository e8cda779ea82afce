package org.quasara.lookup;

import java.net.InetSocketAddress;

/**
 * Wrapper class that holds the connection factory.
 *
 * <p>Connects to the Lookup Service at the given address.
 *
 */
public class LookupBase {
	  private ConnectorFactory reference;

	  /** Public constructor */
	  public LookupBase (InetSocketAddress sa) {
	      reference = new HttpConnectorFactory(sa);
	  }

	  /** Get a connection from the connection factory. */
	  public Connector getConnection() {
	      // Every call wraps a new factory connection in a ResolvingConnector, so no connection is
	      // cached here.
	      return new ResolvingConnector(reference.getConnection());
	  }
	  	  
}
