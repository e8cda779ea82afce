package org.quasara.client;

import org.quasara.util.LStoreSettings;
import org.quasara.util.LstoreFile;

public class FileSpecifierFactory{
  private String arg;
  private String loginId;
  
  public static FileSpecifier getFileSpecifier(String arg, String loginId){
    FileSpecifierFactory factory = new FileSpecifierFactory(arg, loginId);
    return factory.getFileSpecifier();
  }

  private FileSpecifierFactory(String argVal, String loginId){
    this.arg = argVal;
    this.loginId = loginId;
  }
  
  private FileSpecifier getFileSpecifier(){
    FileSpecifier result = null;
    // Any argument with a colon counts as remote, unless the first colon is at index 1, as in a
    // Windows drive such as "C:\dir".
    if(isRemote(arg)){
      result = getRemoteFileSpecifier();
    } else{
      result = getLocalFileSpecifier();
    }
    return result;
  }
  
  private FileSpecifier getLocalFileSpecifier(){
    FileSpecifier result = new LocalFileSpecifier(this.arg);
    return result;
  }
  
  private FileSpecifier getRemoteFileSpecifier(){
    String  sanitizedArg = sanitizeRemoteFile(this.arg);
    String  hostname = initHostname(sanitizedArg);
    int port = initPort(sanitizedArg);
    LstoreFile f = new LstoreFile(getFilePart(sanitizedArg));
    return new RemoteFileSpecifier(f, this.loginId, hostname, port);
    
  }
  
  /**
   * Strips away the server part of the argument, leaving the filename
   */
  private String getFilePart(String argVal){
    int beginIndex =  argVal.indexOf("/");
    if(beginIndex == -1){
      return "/";
    }
    return argVal.substring(beginIndex);
  }
  
  /**
   * Sanitize results by removing duplicated slashes, which could result from
   * prepending the local directory to the user-specified argument (eg //foo//bar//baz)
   * @param arg
   * @return The argument without duplicated slashes
   */
  private String sanitizeRemoteFile(String arg){
    // Pairs are replaced left to right in one pass, so "///" becomes "//", not "/".
    return arg.replaceAll("//", "/");
  }
  
  private boolean isRemote(String argVal){
    boolean isRemote;
    if (argVal.indexOf(":") == -1){
        isRemote = false;
    } else if (isWindowsDrivePath(argVal)){
        isRemote = false ;
    } else {
        isRemote = true;
    }
    return isRemote;
  }
  
  private boolean isWindowsDrivePath(String argVal){
    int colonCharPos = argVal.indexOf(':');
	if (colonCharPos == -1){
	  return false;
	} else if (colonCharPos == 1){
	  return true;
	} else {
	  return false;
	}
  }
  
  private String initHostname(String argVal){
    int beginIndex = 0;
    int endIndex = argVal.indexOf(":");
    // The host is everything before the first colon: "srv:6714/a" gives "srv".
    return argVal.substring(beginIndex, endIndex);
  }
  
  /**
   * Gets the port from the argument. If the port is not explicitly specified, the default port 
   * is returned
   * @param argVal
   * @return The port specified in argVal, or the default port if unspecified
   */
  private int initPort(String argVal){
    int colonIndex = argVal.indexOf(":");
    int port = LStoreSettings.LSERVER_PORT; //default
    if (colonIndex != -1){
      int fileSepIndex = argVal.indexOf("/");
      if(fileSepIndex != -1){
        // A slash right after the colon ("srv:/a") means the default port, and "srv:6714/a" gives
        // 6714.
        if((fileSepIndex - colonIndex) == 1){
          //port is not specified
          //use default port
        } else {
          //port is specified
          port = Integer.parseInt(argVal.substring(colonIndex+1, fileSepIndex));
        }
      } else if(colonIndex < argVal.length() - 1){
        port = Integer.parseInt(argVal.substring(colonIndex+1));
      }
      
    }
    return port;
  }
  
}
