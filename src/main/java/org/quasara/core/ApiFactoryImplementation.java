/*
 * Builds the higher-level services on top of a BasicApiFactory. Storage passes straight through.
 * Each namespace request wraps the basic namespace in a new NamespaceFilter, using the path
 * translator that LstoreFileSystem gives for the requested file-system class. Authorization,
 * authentication, user management and file management are built on the security-class filtered
 * namespace. Every getter except getStorage builds new objects on each call, and nothing is
 * cached.
 */
package org.quasara.core;

import org.quasara.security.Authentication;
import org.quasara.security.AuthenticationImplementation;
import org.quasara.security.Authorization;
import org.quasara.security.AuthorizationImplementation;
import org.quasara.security.FileManagement;
import org.quasara.security.FileManagementImplementation;
import org.quasara.security.UserManagement;
import org.quasara.security.UserManagementImplementation;
import org.quasara.util.LstoreFileSystem;

/**
 *  This class contains a link to all lstore api
 */
public class ApiFactoryImplementation implements ApiFactory {

	/**
	 * The back end that every getter draws from; the factory keeps no other state.
	 */
	private final BasicApiFactory theApi;
	
	public ApiFactoryImplementation(BasicApiFactory basicApi) {
		theApi = basicApi;
	}
	
	public UserManagement getUserManagement(){
		
		return new UserManagementImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
		
	}
	
	public FileManagement getFileManagement(){
		
		return new FileManagementImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
		
	}

	/* (non-Javadoc)
	 * @see org.quasara.core.ApiFactory#getStorage()
	 */
	public Storage getStorage() {
		return theApi.getStorage();
	}

	/* (non-Javadoc)
	 * @see org.quasara.core.ApiFactory#getNamespace(org.quasara.util.LstoreFileSystem.FsClass)
	 */
	public Namespace getNamespace(LstoreFileSystem.FsClass type) {
		return new NamespaceFilter(theApi.getNamespace(), LstoreFileSystem.getFileSystem().getPathTranslator(type));
	}

	/* (non-Javadoc)
	 * @see org.quasara.core.ApiFactory#getAuthorization()
	 */
	public Authorization getAuthorization() {
		return new AuthorizationImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
	}

	/* (non-Javadoc)
	 * @see org.quasara.core.ApiFactory#getAuthentication()
	 */
	public Authentication getAuthentication() {
		return new AuthenticationImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
	}

}
