/*
 * Shared string constants: three selectors named after CORBA ways of locating an object (naming
 * service, corbaloc, IOR) and two session id markers.
 */
package org.quasara.corba;

public class LStoreConstants {
	public static final String USE_NAMING_SERVICE = "USE_NAMING_SERVICE";
	public static final String USE_CORBALOC = "USE_CORBALOC";	
	public static final String USE_IOR = "USE_IOR";
	
	public static final String INVALID_SESSION_ID = "invalid_session_id";
	
	public static final String ROOT_SESSION_ID = "root_session_id";
}
