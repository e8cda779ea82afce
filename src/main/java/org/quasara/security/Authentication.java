package org.quasara.security;

/**
 * interface for logging in and out
 *
 */
public interface Authentication {
	
	/**
	 * Log in to the API and get a session id
	 * @param user_name - username to validate
	 * @param password - password to validate
	 * @throws Exception 
	 */
	public String login(final String user_name, final String password, final String mode, final String request_type) throws Exception;
	
	/**
	 * Log out of the API
	 * @throws Exception
	 */
	public String logout(final String userName, final String request_type, final String sessionID) throws Exception;
}
