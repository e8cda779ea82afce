package org.quasara.client;

import java.net.InetSocketAddress;

import org.quasara.util.Log;

public class FileSpecifierUtil{
  public static InetSocketAddress getRemoteAddress(FileSpecifier f){
    if (f.isRemote()){
      String host_port = extractHostAndPort(f);
      // Expects "host:port". If no port is present, indexing [1] throws.
      String hostname = host_port.split(":")[0];
      int port = Integer.parseInt(host_port.split(":")[1]);
      return new InetSocketAddress(hostname, port);
    } else{
      return null;
    }
  }
 
  public static FileSpecifier changeServer(FileSpecifier f, String host, int port){
    if(f.isRemote()){
      String raw = f.toString();
      String loginId = getUsername(f);
      // Replaces "user@host:port" with only the new host and port; the login id is passed to the
      // factory separately.
      String replacee = loginId + "@" + extractHostAndPort(f);
      String replacement = host + ":" + port;
      String newString = raw.replaceFirst(replacee, replacement);
      return FileSpecifierFactory.getFileSpecifier(newString, loginId);
    } else{
      //don't change an already local FileSpecifier
      return f;
    }
  }
  
  /** Assumes the string form of the file starts with "username@"
   * 
   */
  private static String extractHostAndPort(FileSpecifier f){
    
    String raw = f.toString();
    Log.trace("In FileSpecifierUtil.extractHostAndPort, file.toString is " + raw);
    int initIndex = raw.indexOf('@');
    int endIndex = raw.indexOf(f.getSeparatorAsChar());
    // An '@' appearing after the first separator belongs to the path, so it is not used as the
    // host start.
    if (initIndex == -1 || initIndex > endIndex){
      initIndex = 0;
    }
  
    // E.g. "user@srv:6714/a/b" gives "srv:6714".
    return raw.substring(initIndex+1, endIndex);
   }
  
  /**
   * Extracts the username from the File. Note that a username must be associated with a File
   * for correct behavior.  If none is present, the program will crash
   * @param f The File in question
   * @return The username associated with the File
   */
  public static String getUsername(FileSpecifier f){
    if (f.isRemote()){
      String raw = f.toString();
      int atIndex =  raw.indexOf('@');
      // Takes everything before the first '@'. With no '@', substring(0, -1) throws.
      return raw.substring(0, atIndex);
    } else{
      return null;
    }
  }
  
  /**
   * Returns the difference between the two FileSpecifiers, as a relative path.
   * If the difference is a directory, no trailing separator will be present.
   * 
   *If the old FileSpecifier is not a prefix of newFs, null will be returned
   * 
   * @param oldFs
   * @param newFs
   * @return The difference between the two FileSpecifiers
   */
  public static String getDifference(FileSpecifier oldFs, FileSpecifier newFs){
    String oldS =  oldFs.getFullFilename();
    String newS =  newFs.getFullFilename();
    
    // A plain string prefix test: old "/a" and new "/a/b/c" give "b/c".
    if(newS.startsWith(oldS)){
      return removeLeadingSeparator(newS.substring(oldS.length()), newFs.getSeparatorAsChar());
    } else{
      return null;
    }
  }
  
  private static String removeLeadingSeparator(String path, char separator){
    // Only one leading separator is removed.
    if(path.indexOf(separator) == 0){
      return path.substring(1);
    } else{
      return path;
    }
  }
  
  /**
   * Replaces all separators of origin in path with the separator of dest
   * @param path
   * @param origin
   * @param dest
   * @return Path with all separators replaced
   */
  public static String swapSeparators(String path, FileSpecifier origin, FileSpecifier dest){
    // With origin separator '\' and destination '/', "a\b" becomes "a/b".
    return path.replace(origin.getSeparatorAsChar(), dest.getSeparatorAsChar());
  }
  
}
