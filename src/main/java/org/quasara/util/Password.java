/*
 * Hashes a password with MD5 after appending a fixed class constant, and returns the digest as hex
 * digits.
 */
package org.quasara.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Password {
	private static final String CLIENT_SECRET_KEY = "some client key for encryption";


	public static String toHexString(byte[] bytes) {
		// The bytes are read as a signed number and toString(16) drops leading zeros, so one "0"
		// is prepended when the length is odd; for example, bytes {0x0A} give "a" and then "0a".
		BigInteger bigInt = new BigInteger(bytes);
		String result = bigInt.toString(16);

		//BigIntegers omit leading zeros, so we add them back
		if (result.length()%2 != 0)
			return "0" + result;
		else
			return result;
	}

	public static String getMD5hashPassword(String password){
		if(password!=null){
			StringBuffer strBuffer = new StringBuffer();
			try {

				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the JVM's default charset, so the bytes hashed for non-ASCII
				// passwords depend on that setting.
				byte[] passwordBytes = (password+CLIENT_SECRET_KEY).getBytes();
				md.update(passwordBytes);
				byte[] hashedPwd = md.digest();
				strBuffer.append(toHexString(hashedPwd));
			} catch (Exception e) {
				Log.error(e);
			}
			// If hashing fails, the error is logged and an empty string is returned; a null
			// password returns null instead.
			return strBuffer.toString();
			}else{
				return null;
			}
		}
		
}
