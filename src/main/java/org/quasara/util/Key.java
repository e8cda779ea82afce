/*
 * Holds a key as a BigInteger so keys compare numerically; both equals and hashCode use that
 * value.
 */
package org.quasara.util;

import java.io.Serializable;
import java.math.BigInteger;

public class Key implements Comparable<Key>, Serializable {
	private static final long serialVersionUID = 2939601808555482671L;
	
	private final BigInteger val;
	
	/**
	 * Reads the bytes as an unsigned big-endian number, so {0x01, 0x00} gives 256 and the result
	 * is never negative.
	 */
	public Key(byte [] val) {
		this.val = new BigInteger(1, val);
	}
	
	public Key(BigInteger val) {
		this.val = val;
	}
	
	public int hashCode() {
		return this.val.hashCode();
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Key))
			return false;
		return this.val.equals(((Key) o).val);
	}
	
	public boolean greaterThanOrEqual(Key rhs) {
		if (this.val.compareTo(rhs.val) >= 0)
			return true;
		return false;
	}
	

	public boolean lessThanOrEqual(Key rhs) {
		if (this.val.compareTo(rhs.val) <= 0)
			return true;
		return false;
	}

	public boolean greaterThan(Key rhs) {
		if (this.val.compareTo(rhs.val) > 0)
			return true;
		return false;
	}
	
	public boolean lessThan(Key rhs) {
		if (this.val.compareTo(rhs.val) < 0)
			return true;
		return false;
	}
	
	/**
	 * Wraps around modulo max: with max 256, key 255 gives 0.
	 */
	public Key nextKey(BigInteger max) {
		return new Key(this.val.add(BigInteger.ONE).mod(max));
	}
	
	/**
	 * No modulus is applied here, so key 0 gives -1 rather than wrapping to max minus one.
	 */
	public Key previousKey() {
		return new Key(this.val.subtract(BigInteger.ONE));
	}

	public BigInteger getValue() {
		return this.val;
	}

	public String toString() {
		return this.val.toString();
	}

	public int compareTo(Key o) {
		return this.val.compareTo(o.val);
	}

}
