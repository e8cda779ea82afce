package org.quasara.lookup;

import java.util.Collection;
import java.util.Map;

import org.quasara.util.Key;
import org.quasara.util.Value;

/**
 * A connection to the lookup service. Ranges include both ends; putting a Value holding null
 * removes the key. Failures are thrown unchecked.
 */
public interface Connector {
	/** @return the value under k, or null if there is none */
	public Value getValue(Key k);
	public void putValue(Key k, Value v);
	public Collection<Key> getKeys(Key lo, Key hi);
	public Map<Key,Value> getValues(Key lo, Key hi);
}
