/*
 * Operations a client can call on an lstore server: depot lookup, exnode get and put, directory
 * and file operations, session login and logout, user, attribute and permission management, and
 * the two-step upload of asking for write capabilities and then reporting completed slices. Paths
 * are passed as a directory and a file name, and most calls also take the acting loginid. Success
 * is reported as a boolean for most calls.
 */
package org.quasara.client;

import edu.utk.cs.loci.ibp.Depot;

import java.util.Vector;

import org.quasara.transport.CompletedSliceList;
import org.quasara.transport.UploadFileInfo;
import org.quasara.util.Stat;

/**
 * this interface enumerates the methods supported by the lstore api.
 */
public interface LstoreApi {
	public Depot[] getDepotList(String volName);
	
	public String getExnode(String pathname, String filename, String loginid);
	
	/**
	 * Stores an exnode string under directory/filename; getExnode reads one back by the same pair.
	 */
	public boolean putExnode(String directory, String filename, String exnode, String loginid);
	
	public Stat stat(String pathName, String fileName, String loginid);

	public Vector<String> ls(String path, String loginid);
	
	public String getFSSnapshot(String path, String loginid);
	
	public boolean mkDir(String parent, String newDir, String loginid);
	
	/**
	 * The recursive flag is passed through unchanged to the server.
	 */
	public boolean delete(String path, String filename, String loginid, boolean recursive);
	
	/**
	 * In the CORBA implementation uri is not used; a message signed with the bootstrap key goes
	 * with the password, and a signing failure returns false before any remote call.
	 */
	public boolean initialLogin(String uri, String loginid, String password, String ipAddress, String bootStrapKeyLocation, String bootStrapKeyPassphrase);
	
	public boolean login(String uri, String loginid, String sessionId, String ipAddress, String bootStrapKeyLocation, String bootStrapKeyPassphrase);
	
	public boolean logout(String uri, String loginid, String sessionId, String ipAddress);

	public boolean addUser(String addUserName, String addUserPwd, String loginid);

	public boolean removeUser(String userName, String loginid);

	public boolean changePwd(String changePwduserName, String oldPwd, String newPwd, String loginid);

	public boolean grantPermissions(String fileName, String loginid);

	/**
	 * In the CORBA implementation path and fileName are not sent; the result wraps the server's
	 * allocation list and depot count.
	 */
	public UploadFileInfo getWriteCapabilities(String loginid, long fileLength, int blockSize, int duration, int redundancyLevel, int redundancyDepots, String path, String fileName, String lunId);

	/**
	 * Second step of an upload, reporting the slices written with the capabilities from
	 * getWriteCapabilities.
	 */
	public boolean sendCompletedUpload(String fileName, String path, int duration, int redundancyLevel, CompletedSliceList csl, String loginid, String lunid);	
	
	public boolean initializeFileSystem(String loginid);
	
	public boolean removeUserAttributeFromList (String userAttribute, String loginid);
	
	public boolean removeUserAttribute (String userName, String userAttribute, String loginid);
	
	public boolean removeProtectedObjectAttribute (String protectedObjectAttribute, String loginid);
	
	public boolean addUserAttributeToList(String userAttribute, String loginid);
	
	public boolean addUserAttribute(String userAttribute, String userName, String loginid);
	
	public boolean addProtectedObjectAttribute(String protectedObjectAttribute, String loginid);
	
	public boolean removePermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid);	
	
	public boolean addPermission(String operation, String protectedObjectAttribute, String userAttribute, String loginid);
	
	public boolean addPOAFile(String fileName, String protectedObjectAttribute, String loginid);
	
	public boolean removePOAFile(String fileName, String protectedObjectAttribute, String loginid);
	
	public boolean remoteCopy(String source_path, String source_file, String destination_path, String destination_file, int duration_secs, int redundancyLevel, int depots, int blockSize, String loginid, String destLunId, String srcLunId);
	
	public boolean trim(String path, String file, String lunId, String loginId);

	/**
	 * The CORBA implementation returns false without contacting the server.
	 */
	public boolean renameFile(String source_path, String source_file, String destination_path, String destination_file, String loginid);

	/**
	 * The CORBA implementation reports 0.
	 */
	public int getApiVersion();
}
