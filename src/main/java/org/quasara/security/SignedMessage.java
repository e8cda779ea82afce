package org.quasara.security;

import java.io.Serializable;

/**
 * <p>Class <code>SignedMessage</code> holds a message together with its signature.
 */
public class SignedMessage implements Serializable {	
	private static final long serialVersionUID = 1L;

	//composite of this object: a message and the signature of the message
	private byte[] message;
	private byte[] signature;
	
	/**
	 * <p>Create a signed message.
	 * @param m - the message
	 * @param s - the signature of the message. 
	 */
	public SignedMessage(byte[] m, byte[] s) {
		message = m;
		signature = s;
	}
	
	public byte[] getMessage() {
		return message;
	}
	
	public byte[] getSignature() {
		return signature;	
	}
}
