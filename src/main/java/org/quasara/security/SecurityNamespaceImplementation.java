/*
 * Keeps all user, password, attribute and permission data as a tree of empty directories in a
 * Namespace, where a fact holds exactly when its path exists. SecurityPaths builds every path. The
 * add methods create each missing level from parent to child, and the remove methods delete a
 * leaf. The remove methods skip absent paths, so both kinds succeed when repeated.
 * checkPermissions first reads the protected object attributes (POAs) tagged on a file. For each
 * POA it lists the user attributes (UAs) allowed the operation, then grants access if one of them
 * is among the user's own UAs. The namespace is the only state.
 */
package org.quasara.security;

import java.util.Vector;

import org.quasara.core.Namespace;
import org.quasara.exception.BadPathException;
import org.quasara.util.FileID;
import org.quasara.util.Log;
import org.quasara.util.LstoreFile;

/**
 * 
 * 	Class SecurityNamespaceImplementation.
 * 
 */

public class SecurityNamespaceImplementation implements SecurityNamespace{
	
	/* Namespace used to store users / Permission data */
	
	private final Namespace namespace; 
	
	/**
	 * 
	 * Constructor.
	 * 
	 */
	
	public SecurityNamespaceImplementation(Namespace namespace){
		// Every read and write goes through this namespace, and the class keeps no cache, so each
		// call sees the current tree.
		this.namespace = namespace;
	}
	
	/**
	 * 
	 * 	addDirectory()
	 * 
	 * 	Creates a normal file directory using Namespace
	 * 
	 */

	private void addDirectory(String loginid,String path) throws Exception{
		// Because the stat check comes first, calling this for a path that already exists does
		// nothing, so the add methods can name every parent level on each call.
		LstoreFile lsfile = new LstoreFile(path);
		// The lookup namespace refuses to make a directory that exists; the base dirs are made again.
		if( namespace.stat(lsfile,loginid) == null)
		namespace.makeDirectory(lsfile);
	}

	/**
	 * 
	 * 	removeDirectory()
	 * 
	 * 	removes a normal file directory if it exists
	 * 
	 */

	private void removeDirectory(String loginid,String path) throws Exception{
		LstoreFile lsfile = new LstoreFile(path);
		// An absent path is skipped silently, so removal methods still return true for entries
		// that never existed.
		if( namespace.stat(lsfile,loginid) != null){
		namespace.delete(lsfile,loginid,null);
		}
	}
	
	/**
	 * 
	 * 	removeDirectoryRecursively()
	 * 
	 * 	removes a normal file directory - recursively delete all folders and files
	 * 
	 */
	
    private void removeDirectoryRecursively(String loginid,String path) throws Exception{
    	// Deletes the whole subtree under the path, not just the leaf.
    	LstoreFile lsfile = new LstoreFile(path);
    	namespace.recursiveDelete(lsfile,loginid,null);
	}
	
	/**
	 * 
	 * 	directoryExists()
	 * 
	 */

	private LstoreFile directoryExists(String loginid,String path) throws Exception{
		// Builds the LstoreFile for the path after a stat call; changePasswordRequest deletes the
		// returned object.
		LstoreFile lsfile = new LstoreFile(path);
		namespace.stat(lsfile,loginid);
		return lsfile;
	}
	
	/**
	 * 
	 * 	addUserDirectory()
	 * 
	 * 	Adds a user directory with the given password
	 * 
	 */

	@Override
	public boolean addUserDirectory(String loginid,String username,String password) throws Exception {
		// Levels are created parent first, for example users+ann, then users+ann+password, then
		// users+ann+password+pw for username "ann" and password "pw".
		addDirectory(loginid,SecurityPaths.getUsersBasePath(username));
		addDirectory(loginid,SecurityPaths.getUsersPasswordBasePath(username));
		addDirectory(loginid,SecurityPaths.getUsersPasswordPath(username,password));
		return true;
	}
	
	/**
	 * 
	 * 	removeUserDirectory()
	 * 
	 * 	Removes a user directory
	 * 
	 */

	@Override
	public boolean removeUserDirectory(String loginid, String username)
			throws Exception {
		// The password and user attribute directories both sit under the user base path, so one
		// recursive delete removes the user's password and attributes too.
		removeDirectoryRecursively(loginid,SecurityPaths.getUsersBasePath(username));
		return true;
	}
	
	/**
	 * 
	 * 	addUserAttribute()
	 * 
	 * 	Adds a user attribute to a user
	 * 
	 */

	@Override
	public boolean addUserAttribute(String loginid,String username,
			String userAttribute) throws Exception {
		// The per-user attribute base is created before the attribute leaf.
		addDirectory(loginid,SecurityPaths.getUserAttributeBasePath(username));
		addDirectory(loginid,SecurityPaths.getUserAttributePath(username,userAttribute));
		return true;
	}
	
	/**
	 * 
	 * 	removeUserAttribute()
	 * 
	 * 	Removes a user attribute from a user
	 * 
	 */


	@Override
	public boolean removeUserAttribute(String loginid,String username,
			String userAttribute) throws Exception {
		// Only the attribute leaf is removed; the user's attribute base directory stays even when
		// it is left empty.
		removeDirectory(loginid,SecurityPaths.getUserAttributePath(username,userAttribute));
		return true;
	}
	
	/**
	 * 
	 * 	addProtectedObjectAttribute()
	 * 
	 * 	Adds a protected object attribute
	 * 
	 */

	@Override
	public boolean addProtectedObjectAttribute(String loginid,String protectedObjectAttribute) throws Exception {
		// This global POA list is a different tree from the POA directories under operation and
		// protected_objects paths, so adding or removing here changes no permission or file tag.
		addDirectory(loginid,SecurityPaths.getProtectedObjectAttributePath(protectedObjectAttribute));
		return true;
	}
	
	/**
	 * 
	 * 	removeProtectedObjectAttribute()
	 * 
	 * 	Removes a protected object attribute
	 * 
	 */

	@Override
	public boolean removeProtectedObjectAttribute(String loginid,String protectedObjectAttribute) throws Exception {
		removeDirectory(loginid,SecurityPaths.getProtectedObjectAttributePath(protectedObjectAttribute));
		return true;
	}

	/**
	 * 
	 * 	addToUserAttributeList()
	 * 
	 * 	Adds a user attribute to the global list
	 * 
	 */

	@Override
	public boolean addToUserAttributeList(String loginid,
			String userAttribute) throws Exception {
		// Same segment name as the per-user attribute directory, but rooted at the top level, so
		// this list is separate from any user's attributes.
		addDirectory(loginid,SecurityPaths.getGlobalUserAttributePath(userAttribute));
		return true;
	}
	
	/**
	 * 
	 * 	removeToUserAttributeList()
	 * 
	 * 	Removes a user attribute from the global list
	 * 
	 */

	@Override
	public boolean removeToUserAttributeList(String loginid,
			String userAttribute) throws Exception {
		removeDirectory(loginid,SecurityPaths.getGlobalUserAttributePath(userAttribute));
		return true;
	}
	
	/**
	 * 
	 * 	changePasswordRequest()
	 * 
	 * 	Allows a user to change their password
	 * 
	 */

	@Override
	public boolean changePasswordRequest(String loginid,
			String username, String old_password, String new_password)
			throws Exception {
		// The old entry is deleted before the new one is added, so when old and new passwords are
		// equal the entry is recreated and the login still works.
		LstoreFile lsfile = directoryExists(loginid,SecurityPaths.getUsersPasswordPath(username,old_password));
		namespace.delete(lsfile,loginid,null);
		addDirectory(loginid,SecurityPaths.getUsersPasswordPath(username,new_password));
		return true;
	}
	
	/**
	 * 
	 * 	checkLogin()
	 * 
	 * 	Checks a user has the correct login password provided
	 * 
	 */


	@Override
	public boolean checkLogin(String loginid, String password) throws Exception {
		// Login succeeds only when the directory for this loginid and password exists; the loginid
		// itself serves as the username.
		LstoreFile lsfile = new LstoreFile(SecurityPaths.getUsersPasswordPath(loginid, password));
		if( namespace.stat(lsfile,loginid)!= null) {
			return true;
		}
		return false;
	}
	

	@Override
	public boolean removePermission(String loginid,
			String operation, String protectedObjectAttribute,
			String userAttribute) throws Exception {
		// Points at the permission leaf that addPermission creates: operation, op,
		// protected_object_attributes, poa, user_attribute, ua.
		String userAttributePath = SecurityPaths.getUserAttributePermissionPath(operation,protectedObjectAttribute,userAttribute);
		removeDirectory(loginid,userAttributePath);
        // The parent is the user_attribute directory for this operation and POA; only that one
        // level is checked for emptiness, and the POA directory above it stays.
        String userAttributeDirPath = (new LstoreFile(userAttributePath)).getParentName().toString();
        removeDirectoryIfEmpty(loginid,userAttributeDirPath);
		return true;
	}
	
	/**
	 * 
	 * removeDirectoryIfEmpty
	 * 
	 * Cleans up empty UA's and POA's. Otherwise directories will stay used after their permissions have been revoked.
	 * 
	 */
	private boolean removeDirectoryIfEmpty(String loginid,String path) throws Exception {
		// Returns true only when it found the directory empty and removed it.
		if (namespace.getDirContents(new LstoreFile(path), loginid).isEmpty()){
			removeDirectory(loginid,path);
			return true;
		}
		return false;
	}

	@Override
	public boolean addPermission(String loginid, String operation, String protectedObjectAttribute,
			String userAttribute) throws Exception {
		// Builds the same path as SecurityPaths.getUserAttributePermissionPath one level at a
		// time, creating each; for operation "read", poa "P1" and ua "U1" it ends at operation,
		// read, protected_object_attributes, P1, user_attribute, U1.
		String dir = SecurityPaths.getGlobalOperationPath(operation);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,SecurityPaths.protectedObjectAttributePrefix);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,protectedObjectAttribute);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,SecurityPaths.userAttributePostfix);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,userAttribute);
		addDirectory(loginid,dir);
		
		return true;
	}
	
	

	@Override
	public boolean checkPermissions(String loginid, String operation,
			FileID fileId) throws Exception {
		// The bootstrap check runs before the root check, so the bootstrap user gets only format
		// filesystem.
		if (loginid.equals(SecurityNamespace.bootstrapUser)){
			if (operation.equals("format filesystem")){
				return true;
			}
			return false;
		}
		if ( loginid.equals(SecurityNamespace.systemRoot)){
			return true;
		}
		
		// Runs the same lookups only to log them, so every check reads the namespace twice.
		showPermissions(loginid,operation,fileId);
		
		// The user's UAs come from the user_attribute directory under the loginid's user
		// directory.
		Vector<String> users_ual = getUserAttributesForUser(loginid);
		
		// Example: a file tagged P1, a user holding U1, and U1 listed under read for P1 give true;
		// a file with no POAs loops zero times and gives false.
		for (String POA : getPoasForFile(fileId,loginid)){
			Vector<String> uas_allowed_access = getUasAllowedAccess(POA,operation,loginid);
			for (String ua : users_ual){
				if (uas_allowed_access.contains(ua)){
					return true;
				}
			}
		}
		return false;	
	}

	/**
	 * Only logs what checkPermissions would examine; it returns nothing and grants nothing.
	 */
	public void showPermissions(String loginid, String operation,
			FileID fileId) throws Exception {
		Vector<String> users_ual = getUserAttributesForUser(loginid);
		Log.info("Users user attributes: ");
		Log.info(users_ual.toString());
		
		Vector<String> POAs = getPoasForFile(fileId,loginid);
		Log.info("POA's for file: ");
		Log.info(POAs.toString());
		
		for (String POA : POAs){
			Vector<String> uas_allowed_access = getUasAllowedAccess(POA,operation,loginid);
			Log.info("Uas allowed to access: " + POA);
			Log.info(uas_allowed_access.toString());
			for (String ua : users_ual){
				if (uas_allowed_access.contains(ua)){
					Log.info("Has access");
				}
			}
		}
		Log.info("No access");	
	}

	/**
	 * The file's POAs are the names created by addFile under its protected_objects entry.
	 */
	private Vector<String> getPoasForFile(FileID fileId, String loginid) throws BadPathException, Exception {
		return lsOrEmpty(SecurityPaths.getProtectedObjectsPoaBasePath(fileId), loginid);
	}

	private Vector<String> getUasAllowedAccess(String POA,
			String operation, String loginid) throws BadPathException, Exception {
		return lsOrEmpty(SecurityPaths.getUserAttributePermissionBasePath(operation,POA),loginid);
	}

	private Vector<String> getUserAttributesForUser(String loginid) throws BadPathException, Exception {
		return lsOrEmpty(SecurityPaths.getUserAttributeBasePath(loginid),loginid);
	}

	// a missing directory (no POA, permission or user attribute yet) lists as empty, not null; the
	// lookup namespace's . and .. name no attribute
	private Vector<String> lsOrEmpty(String path, String loginid) throws Exception {
		// A null listing, for a path that has not been created yet, becomes an empty vector.
		Vector<String> names = namespace.ls(new LstoreFile(path), loginid);
		if (names == null)
			return new Vector<String>();
		names.remove(".");
		names.remove("..");
		return names;
	}

	@Override
	public boolean addFile(String loginid, FileID fileId, String protectedObjectAttribute) throws Exception {
		// The second level equals getProtectedObjectsPoaBasePath, so getPoasForFile lists exactly
		// the POA names added here.
		String dir = SecurityPaths.getProtectedObjectsPath(fileId);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,SecurityPaths.protectedObjectAttributePrefix);
		addDirectory(loginid,dir);
		dir = LstoreFile.joinPaths(dir,protectedObjectAttribute);
		addDirectory(loginid,dir);
		return true;
	}

	@Override
	public boolean removeFile(String loginid, FileID fileId, String protectedObjectAttribute) throws Exception {
		// Only the POA tag is removed; the file's protected_objects directories remain.
		removeDirectory(loginid,LstoreFile.joinPaths(SecurityPaths.getProtectedObjectsPoaBasePath(fileId),protectedObjectAttribute));
		return true;
	}

}
