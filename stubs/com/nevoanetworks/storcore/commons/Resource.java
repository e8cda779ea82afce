/* Stand-in for the StorCore appliance client (com.nevoanetworks.storcore), which no registry serves: only the members the project calls. */
package com.nevoanetworks.storcore.commons;

/**
 * One IBP resource of a volume: the depot's host and port and the resource id on that depot.
 */
public class Resource {
	private final String host;
	private final int port;
	private final int resourceID;

	public Resource(String host, int port, int resourceID) {
		this.host = host;
		this.port = port;
		this.resourceID = resourceID;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getResourceID() {
		return resourceID;
	}
}
