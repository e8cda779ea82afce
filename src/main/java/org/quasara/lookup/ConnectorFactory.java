/*
 * Supplies Connector instances to the code that talks to the lookup service.
 */
package org.quasara.lookup;

public interface ConnectorFactory {
	public Connector getConnection();
}
