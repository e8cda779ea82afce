package org.quasara.lookup;

import java.math.BigInteger;

import org.quasara.util.HashGenerator;
import org.quasara.util.Key;

/**
 * Builds the lookup service's keys. A key packs four parts, each as wide as a SHA-1 hash, the
 * first part being the most significant.
 */
public class KeyCreator {
	public final static int PART_BITS = 160;
	public final static BigInteger ZERO = BigInteger.ZERO;
	public final static BigInteger ONE = BigInteger.ONE;
	/** The directory id "above the top level": the prefix part of a top-level name. */
	public final static BigInteger NULL = BigInteger.ZERO;

	/**
	 * . and .. get the fixed parts LookupNamespace keeps them under; any other name its hash.
	 */
	public static BigInteger stringToKeyPart(String s) {
		if (s.equals(LookupNamespace.DOT))
			return LookupNamespace.DOT_KEY;
		if (s.equals(LookupNamespace.DOTDOT))
			return LookupNamespace.DOTDOT_KEY;
		return new HashGenerator(s).getValue().getValue();
	}

	public static BigInteger getKeyValue(BigInteger a, BigInteger b, BigInteger c, BigInteger d) {
		return a.shiftLeft(3 * PART_BITS).add(b.shiftLeft(2 * PART_BITS)).add(c.shiftLeft(PART_BITS)).add(d);
	}

	/** The key of item under prefix, with the last two parts zero. */
	public static Key getKey(BigInteger prefix, BigInteger item) {
		return new Key(getKeyValue(prefix, item, ZERO, ZERO));
	}
}
