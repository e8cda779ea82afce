/*
 * Declares how callers get each service: a namespace chosen by file-system class, plus storage,
 * authorization, authentication, user management and file management.
 */
package org.quasara.core;

import org.quasara.security.Authentication;
import org.quasara.security.Authorization;
import org.quasara.security.FileManagement;
import org.quasara.security.UserManagement;
import org.quasara.util.LstoreFileSystem;

/**
 *  This interface provides methods to get all lstore api
 *
 */
public interface ApiFactory {
	public Namespace getNamespace(LstoreFileSystem.FsClass type);
	public Storage getStorage();
	public Authorization getAuthorization();
	public Authentication getAuthentication();
	public UserManagement getUserManagement();
	public FileManagement getFileManagement();


}
