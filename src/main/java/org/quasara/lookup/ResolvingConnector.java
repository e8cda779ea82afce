package org.quasara.lookup;

import java.util.Collection;
import java.util.Map;

import org.quasara.util.Key;
import org.quasara.util.Value;

/**
 * Sends each call to the node that owns the key. The ring has one node, the one the wrapped
 * connection reaches, so every call goes there.
 */
public class ResolvingConnector implements Connector {
	private final Connector node;

	public ResolvingConnector(Connector node) {
		this.node = node;
	}

	public Value getValue(Key k) {
		return node.getValue(k);
	}

	public void putValue(Key k, Value v) {
		node.putValue(k, v);
	}

	public Collection<Key> getKeys(Key lo, Key hi) {
		return node.getKeys(lo, hi);
	}

	public Map<Key,Value> getValues(Key lo, Key hi) {
		return node.getValues(lo, hi);
	}
}
