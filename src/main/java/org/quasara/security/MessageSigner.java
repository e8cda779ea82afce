package org.quasara.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

public class MessageSigner
{

   public static SignedMessage sign(String theMessage, String keyStoreFileName, String psw)
   throws GeneralSecurityException, IOException
   {
       char[] password = psw.toCharArray();
       byte[] message = theMessage.getBytes();

       // obtain the private key
       KeyStore store = KeyStore.getInstance("pkcs12");

       InputStream is = new FileInputStream(keyStoreFileName);
       store.load(is, password);
       PrivateKey pKey = (PrivateKey) store.getKey("testKey", password);

       // now sign the message
       Signature dsa = Signature.getInstance ("SHA1withDSA"); 
       dsa.initSign (pKey); 
       dsa.update(message);
       return new SignedMessage(message, dsa.sign());
   }
   
   /**
    * Signs a fixed message with the bootstrap private key.
    * The signed message is checked on the server against the bootstrap public key.
    * Returns null if the key location or passphrase is missing.
    */
   public static SignedMessage getSignedMessage(String bootStrapKeyLocation, String bootStrapKeyPassphrase)throws GeneralSecurityException, IOException
   {
	   	SignedMessage signedMessage = null;
	    String theMessage = "format filesystem";

	    if(bootStrapKeyLocation != null && bootStrapKeyPassphrase != null)
	    {
	        signedMessage = sign(theMessage, bootStrapKeyLocation, bootStrapKeyPassphrase);
	    }

	   return signedMessage;
   }
}
