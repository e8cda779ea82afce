package org.quasara.debug;

import org.quasara.core.ApiFactory;
import org.quasara.core.Namespace;
import org.quasara.core.Storage;
import org.quasara.security.Authentication;
import org.quasara.security.Authorization;
import org.quasara.security.FileManagement;
import org.quasara.security.UserManagement;
import org.quasara.util.LstoreFileSystem;

/**
 * Every accessor returns null, so callers must treat each component from this factory as absent.
 */
public class SimpleLocalFsApiFactory implements ApiFactory {
	//Note: this is an apiFactory that implements with the underlying filesystem
	//The root directory has fsRoot as a real location in the filesystem
	
	private final String fsRoot; 
		
	public SimpleLocalFsApiFactory(String root){
		this.fsRoot=root;
	}

	@Override
	public Authentication getAuthentication() {
		return null;
	}

	@Override
	public Authorization getAuthorization() {
		return null;
	}

	@Override
	public FileManagement getFileManagement() {
		return null;
	}

	@Override
	public Namespace getNamespace(LstoreFileSystem.FsClass type) {
		return null;
	}

	@Override
	public Storage getStorage() {
		return null;
	}

	@Override
	public UserManagement getUserManagement() {
		return null;
	}
	
	
	
}
