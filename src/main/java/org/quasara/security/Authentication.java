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
	public String login(final String user_name, final String password, final String ipAddress, final String encSessionId) throws Exception;
	
	/**
	 * Log out of the API
	 * @throws Exception
	 */
	public String logout(final String userName, final String ipAddress, final String encSessionId) throws Exception;
}
