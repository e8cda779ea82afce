package org.quasara.security;

import java.io.Serializable;

/**
 * The serialized form of a public key as KeyCreator writes it: the key's algorithm, encoding
 * format and encoded bytes.
 */
public class KeySerializer implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String algorithm;
	private final String format;
	private final byte[] encoded;

	public KeySerializer(String algorithm, String format, byte[] encoded) {
		this.algorithm = algorithm;
		this.format = format;
		this.encoded = encoded;
	}

	public byte[] getEncoded() {
		return encoded;
	}
}
