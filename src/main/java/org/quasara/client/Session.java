package org.quasara.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.quasara.util.Log;

/**
 * Session class will implement session creation and management
 */
public class Session {
	/**
	 * Session lifetime in milliseconds: 60*60*1000 = 3,600,000.
	 */
	private long expireTime;
	private String homeDirectory;
	private String directoryName;
	private String uri;
	private String userName;

	public Session(String uri, String userName){
		expireTime = 60*60*1000; //set expireTime constant to 1 hour
		homeDirectory = System.getProperty("user.home");
		directoryName = homeDirectory+"/.lstore/auth/";
		this.uri = uri;
		this.userName = userName; 
	}
	
	/**
	 * A false result always deletes the session file, whether it was missing or expired.
	 */
	public boolean checkSessionIdExists(){
		Log.trace("Entering Session.sessionIdExists");
		//if it exists and it did not expired
		if((new File(this.getFilePath())).exists() && !this.isSessionExpired()){
			Log.trace("checkSessionIdExists returns true");
			return true;
		}
		else{
			this.removeSessionId();
			Log.trace("checkSessionIdExists returns false");
			return false;
		}
	}
	
	//check if Session time is expired
		public boolean isSessionExpired(){
			Log.trace("Entering Session.isSessionExpired");
			File file = new File(this.getFilePath());//Get File Name and Path
			// The age is measured from the file's last-modified time, so refreshSession restarts
			// the hour.
			long diffTime = System.currentTimeMillis() - file.lastModified();
			if( diffTime > expireTime ){
				Log.trace("isSessionExpired returns true");
				return true;
			}
			else{
				Log.trace("isSessionExpired returns false");
				return false;
			}
		}
		
		public void refreshSession(){
			Log.trace("Entering Session.refreshSession");
			File file = new File(this.getFilePath());
			file.setLastModified(System.currentTimeMillis());
		}
		
		public boolean mkAuthDirectoryIfnotExist(){
			File directory = new File(directoryName);
			if (directory.exists() && directory.isDirectory())
				return true; //Do nothing. The directory exists already
			else{	//if it does not exists, create it
				// mkdirs also creates missing parent directories and returns false if it cannot.
				return new File(directoryName).mkdirs();
			}
		} 
		
		//Create File to store the session id and store session id number into it
		private void storeSessionId(String encryptedInput){
			BufferedWriter out;
			
			try {
				String filePath = this.getFilePath();
				out = new BufferedWriter(new FileWriter(filePath));
				out.write(encryptedInput); 
				out.close(); 
			} catch (IOException e) {
 
			}
		}		
		
		
		public boolean removeSessionId(){
			return (new File(this.getFilePath())).delete();
		}

		//Get Session Id number from file
		public String getSessionId(){
			String str = null;
			try{
			    	BufferedReader in = new BufferedReader(new FileReader(this.getFilePath()));
			    	// Only the first line is read. The result is null if the file is empty or
			    	// cannot be read.
			    	str = in.readLine();
			    	in.close();
			}
			catch(IOException e){
				
			}
			return str;
		}

		/**
		 * There is one file per uri and user pair, named by the hex MD5 of their concatenation.
		 * toString(16) drops leading zeros, so a name can be shorter than 32 characters.
		 */
		private String getFilePath(){
			try{
				// getBytes uses the platform default charset, so non-ASCII names can hash
				// differently on other platforms.
				byte[] fileName = (this.uri + this.userName).getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
			       md.update(fileName);
			        
			        // Converts into Hex format
			        BigInteger hash = new BigInteger(1, md.digest());
			        return this.directoryName + hash.toString(16);
			    }catch(NoSuchAlgorithmException ns){
			    	ns.printStackTrace();
			    	return null;
			    }

		}

	public boolean createNewSessionIdFile(String sessionId) {
		// write session id out to file
		try{
			byte[] fileName = (this.uri + this.userName).getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(fileName);
        
        
			BigInteger hash = new BigInteger(1, md.digest());
			// This must build the same path as getFilePath, because storeSessionId writes through
			// getFilePath.
			String filePath = this.directoryName+hash.toString(16);
			if(this.mkAuthDirectoryIfnotExist()){
				new File(filePath).createNewFile();
				this.storeSessionId(sessionId);
				return true;
			}
			else
				return false;
		}catch(NoSuchAlgorithmException ns){
			ns.printStackTrace();
		}catch(IOException e){
			return false;
		}
		return false;
	}	

}
