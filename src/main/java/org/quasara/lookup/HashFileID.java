package org.quasara.lookup;

import org.quasara.util.FileID;
import org.quasara.util.Key;

/**
 * A file's id in the lookup namespace: the key its entry is stored under.
 */
public class HashFileID extends FileID {
	private static final long serialVersionUID = -3036349575216339312L;

	private final Key key;

	public HashFileID(Key key) {
		this.key = key;
	}

	public Key getKey() {
		return key;
	}

	@Override
	public int compareTo(Object that) {
		return key.compareTo(((HashFileID)that).key);
	}

	public String toString() {
		return key.toString();
	}
}
