package org.quasara.security;

import org.quasara.util.EncryptDecryptModule;

public abstract class AuthenticationBase
{

   
   /**
    * checks user login with server
    * @param loginid String user login id
    * @param password String user password to authenticate
    * @return true if user is authenticated
    */
   
   protected abstract boolean checkLogin(String loginid, String password)throws Exception;
   
   public String  login(String loginid, String password,  String ipAddress,String encSessionid) throws Exception
   {
      String sessionId = encSessionid;   

		boolean validUser = false;
    	SessionIdManagement sm = SessionIdManagement.getSessionIdObject();
    	if(password != null)
    	{
  		    validUser = checkLogin(loginid, password);
   		    if(validUser)
   		    {
   		       EncryptDecryptModule encrypter = new EncryptDecryptModule();
   		       //encrypt the session id before sending it to the client
   		       sessionId = encrypter.encrypt(sm.addSessionIdInMap(loginid, ipAddress));	  
   		    }
   		    else
   		       return null;
    	}else if(sessionId != null)
    	{
    	   if(!sm.validateSessionId(sessionId, ipAddress, loginid))
    		   return null;
    	}
    	return sessionId;
   }
   
   /**
    * checks user logout from server
    * @param loginid User's login id
    * @param ipAddress User's IP address
    * @param encSessionId User generated session id(encrypted)
    * @return  the session id if it was successfully invalidated or null if attempt failed
    */
   public String  logout(String loginid,  String ipAddress,  String encSessionId) throws Exception    
   {
      SessionIdManagement sm = SessionIdManagement.getSessionIdObject();
      boolean validSession = false;
      if(encSessionId != null)
      {
    	   validSession = sm.validateSessionId(encSessionId, ipAddress, loginid);
    	   sm.removeSessionIdInMap(encSessionId, loginid, ipAddress);
      }
      if(validSession)
    	   return encSessionId;
      else
    	   return null;
   }
   
}
