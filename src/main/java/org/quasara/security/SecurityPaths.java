/*
 * Builds each namespace path for security data as a string, joining fixed segment names and caller
 * values with LstoreFile.joinPaths. Longer paths call a shorter builder and append to it. Users
 * live under users, with password and user_attribute subtrees, and global lists live under
 * user_attribute and protected_object_attributes. Permissions are under operation, and file tags
 * are under protected_objects. SecurityNamespaceImplementation stores and reads data only at these
 * paths, so a change here moves where existing data is looked up. main prints each path for sample
 * values.
 */
package org.quasara.security;

import org.quasara.exception.BadPathException;
import org.quasara.lookup.HashFileID;
import org.quasara.util.Display;
import org.quasara.util.FileID;
import org.quasara.util.HashGenerator;
import org.quasara.util.LstoreFile;

/**
 * 
 *  Class SecurityPaths
 *  
 *  Builds the namespace paths used to store users and permissions.
 * 
 */

public class SecurityPaths {
	/**
	 * These constants are the stored segment names; renaming one makes data already in the
	 * namespace unreachable.
	 */
	public static final String usersPrefix = "users";
	public static final String operationPrefix = "operation";
	public static final String userAttributePrefix = "user_attribute";
	/**
	 * Holds the same string as userAttributePrefix; the prefix starts a path or follows a user
	 * name, while the postfix follows a POA inside a permission path.
	 */
	public static final String userAttributePostfix = "user_attribute";
	public static final String protectedObjectAttributePrefix = "protected_object_attributes";
	public static final String secureFilePrefix = "protected_objects";
	public static final String passwordDirectory = "password";

	public static String getUsersBasePath(String username)
			throws BadPathException {
		// For username "ann" this joins users and ann.
		return LstoreFile.joinPaths(usersPrefix, username);
	}
	
	public static String getUsersPasswordBasePath(String username)
			throws BadPathException {
		return LstoreFile.joinPaths(getUsersBasePath(username),passwordDirectory);
	}
	
	public static String getUsersPasswordPath(String username, String password)
			throws BadPathException {
		// The password value becomes a path segment, so it must be a valid segment or joinPaths
		// throws BadPathException.
		return LstoreFile.joinPaths(getUsersPasswordBasePath(username),password);
	}

	public static String getUserAttributeBasePath(String username)
			throws BadPathException {
		// Equal to joining getUsersBasePath(username) with userAttributePrefix, so it lies inside
		// the subtree that removeUserDirectory deletes.
		return LstoreFile.joinPaths(LstoreFile.joinPaths(usersPrefix, username),userAttributePrefix);
	}

	public static String getUserAttributePath(String username, String userAttribute)
			throws BadPathException {
		return LstoreFile.joinPaths(getUserAttributeBasePath(username),userAttribute);
	}
	
	public static String getGlobalUserAttributePath(String userAttribute)
			throws BadPathException {
		// Rooted at the top level, unlike getUserAttributePath, so the global list and a user's
		// attributes never share a directory.
		return LstoreFile.joinPaths(userAttributePrefix,userAttribute);
	}

	public static String getProtectedObjectAttributePath(String protectedObjectAttribute)
			throws BadPathException {
		return LstoreFile.joinPaths(protectedObjectAttributePrefix,protectedObjectAttribute);
	}
	

	public static String getGlobalOperationPath(String operation)
			throws BadPathException {
		return LstoreFile.joinPaths(operationPrefix,operation);
	}

	public static String getPoaPermissionBasePath(String operation)
			throws BadPathException {
		// Each operation keeps its own POA tree, so a permission granted for one operation does
		// not apply to another.
		return LstoreFile.joinPaths(getGlobalOperationPath(operation),protectedObjectAttributePrefix);
	}

	public static String getPoaPermissionPath(String operation, String poa)
			throws BadPathException {
		return LstoreFile.joinPaths(getPoaPermissionBasePath(operation),poa);
	}

	public static String getUserAttributePermissionBasePath(String operation, String poa)
			throws BadPathException {
		return LstoreFile.joinPaths(getPoaPermissionPath(operation, poa),userAttributePostfix);
	}

	public static String getUserAttributePermissionPath(String operation,String poa,
			String userAttribute) throws BadPathException {
		// For OP1, POA1 and UA1 this yields operation, OP1, protected_object_attributes, POA1,
		// user_attribute, UA1.
		return LstoreFile.joinPaths(getUserAttributePermissionBasePath(operation,poa),userAttribute);
	}
	
	public static String getProtectedObjectsPath(FileID fileId) throws BadPathException {
		// The file id's toString text is the segment that tells one file's entries from another's.
		return LstoreFile.joinPaths(secureFilePrefix,fileId.toString());
	}
	
	public static String getProtectedObjectsPoaBasePath(FileID fileId) throws  BadPathException{
		return LstoreFile.joinPaths(getProtectedObjectsPath(fileId),protectedObjectAttributePrefix);
	}
	
	

	/**
	 * Prints every builder's output for one fixed set of sample values.
	 */
	public static void main (String[] args){
		String username = "JOE_BLOGGS";
		String password = "PASSWORD123";
        String userAttribute = "UA1";
        String poa = "POA1";
        String operation = "OP1";
        // The file id is a HashFileID built from a HashGenerator value over the sample text.
        FileID fileId = new HashFileID(new HashGenerator("FILE1").getValue());
        
        try {
        	Display.info("\ngetGlobalUserAttributePath(userAttribute)");
            Display.info(SecurityPaths.getGlobalUserAttributePath(userAttribute));
        	Display.info("\ngetUsersBasePath(username)");
			Display.info(SecurityPaths.getUsersBasePath(username));
			Display.info("\ngetUsersPasswordBasePath(username)");
			Display.info(SecurityPaths.getUsersPasswordBasePath(username));
			Display.info("\ngetUsersPasswordPath(username, password)");
			Display.info(SecurityPaths.getUsersPasswordPath(username, password));
			Display.info("\ngetUserAttributeBasePath(username)");
			Display.info(SecurityPaths.getUserAttributeBasePath(username));
			Display.info("\ngetUserAttributePath(username, userAttribute)");
			Display.info(SecurityPaths.getUserAttributePath(username, userAttribute));
			Display.info("\ngetProtectedObjectAttributePath(poa)");
			Display.info(SecurityPaths.getProtectedObjectAttributePath(poa));
			Display.info("\ngetGlobalOperationPath(operation)");
			Display.info(SecurityPaths.getGlobalOperationPath(operation));
	        Display.info("\ngetPoaPermissionPath(operation, poa)");
			Display.info(SecurityPaths.getPoaPermissionPath(operation, poa));
			Display.info("\ngetUserAttributePermissionBasePath(operation, poa)");
			Display.info(SecurityPaths.getUserAttributePermissionBasePath(operation, poa));
			Display.info("\ngetUserAttributePermissionPath(operation, poa, userAttribute)");
			Display.info(SecurityPaths.getUserAttributePermissionPath(operation, poa, userAttribute));
			Display.info("\ngetProtectedObjectsPath(fileId)");
			Display.info(SecurityPaths.getProtectedObjectsPath(fileId));
			Display.info("\ngetProtectedObjectsPoaBasePath(fileId)");
			Display.info(SecurityPaths.getProtectedObjectsPoaBasePath(fileId));
		} catch (BadPathException e) {
			e.printStackTrace();
		}
	}
}
