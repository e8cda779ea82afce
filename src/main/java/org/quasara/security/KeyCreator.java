/*
 * Command-line tool that makes a fresh 1024-bit DSA key pair and writes it to two files in a given
 * directory. The public key goes out as a serialized KeySerializer holding its algorithm, format
 * and encoded bytes. The private key goes into a password-protected PKCS12 keystore under the
 * alias testKey, chained to an X.509 certificate read from disk. Those are the forms that
 * MessageSigner loads (alias testKey) and that MessageVerifier deserializes.
 */
package org.quasara.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.quasara.util.Display;

public class KeyCreator
{

    /**
     * Stays null if DSA is not available; main then throws on pair.getPrivate, and that exception
     * is caught and printed.
     */
    private KeyPair pair = null;
    
    public KeyCreator()
    {
        try
        {
            //generate DSA key pair
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            // Sets the DSA key size to 1024 bits.
            generator.initialize(1024);
            pair = generator.generateKeyPair();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        
    }
    
    
    /**
     * @param args key files directory, certificate file and private key password
     */
    public static void main(String[] args)
    {
        // Exactly three arguments are required: the key directory, the certificate file and the
        // keystore password.
        if(args.length != 3)
        {
            showUsage();
            return;
        }
            
        try
        {
            KeyCreator self = new KeyCreator();
            
            Key key = self.pair.getPrivate(); 
            
            
            String prefix = args[0];
            String certFileName = args[1];
            String psw = args[2];
            
            // With args[0] = keys the outputs are keys/publicKeyFile and keys/privateKeyStore;
            // only the directory varies, not the file names.
            String pubKeyFileName = prefix + "/" + "publicKeyFile";
            String keyStoreFileName = prefix + "/" + "privateKeyStore";
            
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream fis = new FileInputStream(certFileName);
            
            // The chain holds just the one certificate; setKeyEntry needs a certificate chain to
            // store a private key.
            Certificate[] chain = new Certificate[1];
            chain[0] = cf.generateCertificate(fis);           

            fis.close();
           
            OutputStream fos = new FileOutputStream(pubKeyFileName);
            // Only algorithm, format and encoded bytes are serialized, so a reader can rebuild the
            // key from the encoded form with an X509EncodedKeySpec.
            KeySerializer serializableKey = new KeySerializer(self.pair.getPublic().getAlgorithm(), 
                    self.pair.getPublic().getFormat(), self.pair.getPublic().getEncoded());
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(serializableKey);
            oos.flush();
            oos.close();
            fos.flush();
            fos.close();               
                                        
            fos = new FileOutputStream(keyStoreFileName);
            char[] password = psw.toCharArray();
            KeyStore store = KeyStore.getInstance("pkcs12");
            // Loading with a null stream starts an empty keystore, and a keystore must be loaded
            // before entries can be set.
            store.load(null, password);
            // One password protects both the entry and the keystore file, and the alias testKey
            // must match the one MessageSigner reads.
            store.setKeyEntry("testKey", key, password, chain);
            store.store(fos, password);
            
            fos.flush();
            fos.close();
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private static void showUsage()
    {
        Display.info("Usage:");
        Display.info("KeyCreator key_files_location certificate_location private_key_password");
        Display.info("where key_files_location is the directory where both the private and public key files will be stored,");
        Display.info("certificate_location is the name and location of the certificate that will sign the private key, And");
        Display.info("private_key_password is the password used to protect the private key file");
    }
}
