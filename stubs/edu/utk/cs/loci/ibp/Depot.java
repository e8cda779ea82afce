/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.ibp;

import java.io.Serializable;

public class Depot implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String host;
	private final int port;

	public Depot(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean equals(Object o) {
		return o instanceof Depot && ((Depot) o).host.equals(host) && ((Depot) o).port == port;
	}

	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	public String toString() {
		return host + ":" + port;
	}
}
