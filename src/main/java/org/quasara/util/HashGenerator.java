/*
 * Feeds the UTF-8 bytes of strings into one SHA-1 digest and wraps the result as a Key.
 */
package org.quasara.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {

	MessageDigest md;

	public HashGenerator(String input) {
		this();
		add(input);
	}

	public HashGenerator() {
		try {
			md = MessageDigest.getInstance("SHA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md = null;
		}
	}

	/**
	 * getValue already resets the digest, so start is needed only to discard input added since the
	 * last getValue.
	 */
	public void start() {
		md.reset();
	}

	public void add(String str) {
		try {
			md.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			md = null;
			e.printStackTrace();
		}
	}

	public Key getValue() {
		Key res = new Key(md.digest());
		return res;
	}
}
