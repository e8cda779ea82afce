/*
 * Declares the remote operations of the store service: users, attributes and permissions,
 * sessions, directories and files, and uploads and copies. The POA skeleton dispatches incoming
 * requests to these methods, and the tie forwards them to a delegate.
 */
package org.quasara.corba.interfaces;

import org.quasara.corba.types.FileInfo;
import org.omg.CORBA.StringHolder;

public interface LStoreApiOperations 
{
    boolean removeUser(String remUserName, String loginid);
    String getExnode(String pathname, String filename, String loginid);
    boolean putExnode(String directory, String filename, String exnode, String loginid);
    /**
     * The skeleton reads four strings, then four ints, then three strings for this call. Changing
     * the parameter order here means changing that dispatch case to match.
     */
    boolean remoteCopy(String source_path, String source_file, String destination_path, String destination_file,	int durationSecs, int redundancyLevel, int nDepots, int blockSize, String loginid, String dstlunid, String srclunid);		
    boolean mkDir(String parent, String newDir, String loginid);	
    /**
     * Byte-array results, here and from ls and getDepotList, are marshalled by DataHelper rather
     * than as strings.
     */
    byte[] stat(String pathName, String fileName, String loginid);
    boolean login(String loginid, String oldSessionId, String ipAddress, byte[] signedMessage);
    boolean grantPermissions(String fileName, String loginid, String userName);
    /**
     * The file length is the only 64-bit argument and is read as a CDR long long. The result is
     * marshalled with FileInfoHelper.
     */
    FileInfo getWriteCapabilities(String loginid, long fileLength, int blockSize, int duration, int redundancyLevel, int redundancyDepots, String lunid);
    boolean trim( String path, String file, String lunId, String loginId );
    boolean addPermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid);
    boolean addUserAttribute(String userAttribute, String loginid, String userName);
    boolean addUserAttributeToList(String userAttribute, String loginid);
    boolean logout(String uri , String loginid, String sessionId, String ipAddress);
    byte[] ls(String path, String loginid);
    boolean addProtectedObjectAttribute(String protectedObjectAttribute, String loginid);
    boolean addUser(String addUserName, String addUserPwd, String loginid);
    boolean removePermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid);
    boolean initializeFileSystem(String loginid);
    boolean delete(String path, String filename, String loginid, boolean recursive);	
    byte[] getDepotList(String lunid);		
    boolean removeUserAttribute(String userName, String userAttribute, String loginid);
    String getFSSnapshot(String path, String loginid);
    boolean changePwd(String changePwduserName, String oldPwd, String newPwd, String loginid);	
    /**
     * The session ID is returned through the StringHolder. The skeleton passes an empty holder and
     * writes its value after the boolean result.
     */
    boolean initialLogin(String loginid, String Pwd, String ipaddress, byte[] signedMessage, StringHolder sessionId);
    boolean removeUserAttributeFromList(String userAttribute, String loginid);
    boolean addPOAFile(String fileName, String protectedObjectAttribute, String loginid);
    boolean sendCompletedUpload(String fileName, String path, int duration, int redundancyLevel, byte[] compsliceLst, String loginid, String lunid);	
    boolean removePOAFile(String fileName, String protectedObjectAttribute, String loginid);
    boolean removeProtectedObjectAttribute(String protectedObjectAttribute, String loginid);
}
