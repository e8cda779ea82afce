package org.quasara.util;

/**
 * A class for managing buffers and string-to-buffer conversions.
 */
public class Buf {
	
	/**
	 * Given an integer length, returns a buffer of that size.
	 */
	public static byte[] getBuffer(int length)
	{
		return(new byte[length]);
	}

	/**
	 * Given a String, returns a buffer containing the String's bytes.
	 */
	public static byte[] toBuffer(String s)
	{
		// Uses the platform default charset, so getString only restores the same text when both
		// run with that charset.
		return s.getBytes();
	}
	
	/**
	 * Given a byte buffer, converts the buffer to a String.
	 * @param buf The buffer to convert.
	 * @return A string representation of the buffer
	 */
	public static String getString(byte buf[])
	{
		return (new String(buf));
	}
}
