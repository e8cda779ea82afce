/* Stand-in for the outside LoCI exnode/IBP library (edu.utk.cs.loci), which no registry serves: only the members the project calls. */
package edu.utk.cs.loci.ibp;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * An IBP capability: ibp://host:port/&lt;rid&gt;#&lt;key&gt;/&lt;wrmKey&gt;/&lt;READ|WRITE|MANAGE&gt;.
 */
public class Capability implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String uri;
	private final String host;
	private final int port;
	private final String resource;
	private final String[] keys;

	public Capability(String uri) throws URISyntaxException {
		URI parsed = new URI(uri);
		this.uri = uri;
		this.host = parsed.getHost();
		this.port = parsed.getPort();
		String path = parsed.getPath();
		this.resource = path == null || path.length() == 0 ? "" : path.substring(1);
		String fragment = parsed.getFragment();
		this.keys = fragment == null ? new String[0] : fragment.split("/");
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getResource() {
		return resource;
	}

	public String getKey() {
		return keys.length > 0 ? keys[0] : null;
	}

	public String getWRMKey() {
		return keys.length > 1 ? keys[1] : null;
	}

	/** @return READ, WRITE or MANAGE */
	public String getType() {
		return keys.length > 2 ? keys[2] : null;
	}

	public String toString() {
		return uri;
	}

	public boolean equals(Object o) {
		return o instanceof Capability && ((Capability) o).uri.equals(uri);
	}

	public int hashCode() {
		return uri.hashCode();
	}
}
