/*
 * Builds every service from one initial lookup node, creating a new object on each call. Storage
 * is a LookupStorage on that node. A namespace is a LookupNamespace on the same node, wrapped in a
 * NamespaceFilter that carries the path translator for the requested file-system class. User
 * management, file management, authorization and authentication are all built on the
 * security-class namespace, while the transactions use the file class.
 */
package org.quasara.core;

import java.net.InetSocketAddress;

import org.quasara.lookup.LookupNamespace;
import org.quasara.lookup.LookupStorage;
import org.quasara.security.Authentication;
import org.quasara.security.AuthenticationImplementation;
import org.quasara.security.Authorization;
import org.quasara.security.AuthorizationImplementation;
import org.quasara.security.FileManagement;
import org.quasara.security.FileManagementImplementation;
import org.quasara.security.UserManagement;
import org.quasara.security.UserManagementImplementation;
import org.quasara.util.LstoreFileSystem;

public class SimpleLookupApiFactory implements ApiFactory{
    /**
     * The address handed to every LookupNamespace and LookupStorage built here.
     */
    private final InetSocketAddress initial_chord_node;

    public SimpleLookupApiFactory(InetSocketAddress initial_chord_node){
        this.initial_chord_node = initial_chord_node;
    }

    public UserManagement getUserManagement() {

        return new UserManagementImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
        
    }

    public FileManagement getFileManagement() {
		return new FileManagementImplementation(
				this.getNamespace(LstoreFileSystem.FsClass.security));
	}


    public Storage getStorage() {
        return new LookupStorage(initial_chord_node);
    }

    public Namespace getNamespace(LstoreFileSystem.FsClass type) {
        return new NamespaceFilter(new LookupNamespace(this.initial_chord_node),  LstoreFileSystem.getFileSystem().getPathTranslator(type));
    }
    
    public Authorization getAuthorization() {
    	
    	return new AuthorizationImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
    }
    
    public Authentication getAuthentication() {
    	return new AuthenticationImplementation(this.getNamespace(LstoreFileSystem.FsClass.security));
    }
}
