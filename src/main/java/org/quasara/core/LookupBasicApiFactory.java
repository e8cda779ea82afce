package org.quasara.core;

import java.net.InetSocketAddress;

import org.quasara.lookup.LookupNamespace;
import org.quasara.lookup.LookupStorage;

/**
 * Every call returns a new instance, all talking to the same lookup service.
 */
public class LookupBasicApiFactory implements BasicApiFactory {
	private final InetSocketAddress chord;

	public LookupBasicApiFactory (InetSocketAddress chordServer) {
		chord = chordServer;
	}
	public Namespace getNamespace() {
		return new LookupNamespace (chord);
	}
	public Storage getStorage() {
		return new LookupStorage (chord);
	}
}
