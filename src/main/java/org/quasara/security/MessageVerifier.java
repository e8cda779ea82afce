/*
 * Checks a signed message against the bootstrap public key. The key file location comes from the
 * file-system configuration, and the file holds a serialized KeySerializer whose encoded bytes are
 * rebuilt into a DSA public key. The signature is then checked with SHA1withDSA, the algorithm
 * MessageSigner signs with.
 */
package org.quasara.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.quasara.util.LstoreFileSystem;

public class MessageVerifier
{
    public static boolean verifyMessage(SignedMessage message)throws IOException, GeneralSecurityException
    {
    	
    	String publicKeyFileName = LstoreFileSystem.getFileSystem().getBootStrapKeyLocation();
    	
    	InputStream is = new FileInputStream(publicKeyFileName);
    	ObjectInputStream ois = new ObjectInputStream(is);
    	KeySerializer serializedForm;
		try
		{
			serializedForm = (KeySerializer)ois.readObject();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			// A missing KeySerializer class is rethrown as an IOException, so callers see only the
			// two declared exception types.
			throw new IOException("Could not deserialize public key");
		}
    	// The encoded bytes are read as an X.509 SubjectPublicKeyInfo, which is the standard
    	// encoded form of a Java public key.
    	X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(serializedForm.getEncoded());
    	KeyFactory factory = KeyFactory.getInstance("DSA");
    	PublicKey pKey = factory.generatePublic(pubKeySpec);
    	
    	ois.close();
    	is.close();
    	
    	// now verify the signature
		Signature dsa = Signature.getInstance ("SHA1withDSA");

		dsa.initVerify (pKey);
		dsa.update (message.getMessage());
		// A signature that does not match returns false, while a badly encoded signature can
		// instead throw a SignatureException.
		return dsa.verify(message.getSignature());
               
    }
}
