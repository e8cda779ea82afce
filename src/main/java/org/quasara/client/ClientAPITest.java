/*
 * Standalone check of the client API: it logs in as lstore_root against the host from the
 * LSERVER_HOST system property, or a fixed default, on the default port. It then stats the root
 * path and logs whether it is a directory; a failed login or a null stat is only logged.
 */
package org.quasara.client;

import org.quasara.util.LStoreSettings;
import org.quasara.util.Log;
import org.quasara.util.Password;
import org.quasara.util.Stat;

/**
 * This is a stub. It is intended to test the actual client API
 *
 */
public class ClientAPITest {
	
	public static void main(String[] args){
		LstoreApi conn = new LstoreApiImplementation(System.getProperty("LSERVER_HOST", "metadata1.example"), LStoreSettings.LSERVER_PORT);
		
		//initial Login
		if (conn.initialLogin(null, "lstore_root", Password.getMD5hashPassword("changeme"), "127.0.0.1", null, null)){
			
			Stat stat = conn.stat("", "/", "lstore_root");
			if (stat!=null){
				boolean isdir = stat.get_mode().isdir();
				if (isdir){
					Log.info("/  is a directory");
				} else {
					Log.info("/  is not a directory");
				}
			} else {
				Log.info("stat is null");
			}
			
		} else {
			Log.error("login failed");
		}
	}
}
