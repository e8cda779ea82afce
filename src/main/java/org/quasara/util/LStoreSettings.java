/*
 * Holds the defaults that each setting falls back to when its system property is not set. Values
 * are read once, when the class loads. Only the four numeric settings are shown by showSettings.
 */
package org.quasara.util;

/**
 * Settings shared by the lserver, its tools and the clients. Each can be given as a system
 * property of the same name.
 */
public class LStoreSettings {
	/**
	 * Integer.getInteger also returns the default when the property is present but not a valid
	 * integer.
	 */
	public static int LSERVER_PORT = Integer.getInteger("LSERVER_PORT", 2702);
	public static int TASK_MANAGER_PORT = Integer.getInteger("TASK_MANAGER_PORT", 2703);
	/** seconds */
	public static int IBP_SOCKET_TO = Integer.getInteger("IBP_SOCKET_TO", 60);
	/**
	 * 20 × 1024 × 1024 = 20971520 bytes.
	 */
	public static int MAX_BUF_SIZE = Integer.getInteger("MAX_BUF_SIZE", 20 * 1024 * 1024);
	public static String DB_DRIVER_NAME = System.getProperty("DB_DRIVER_NAME", "org.postgresql.Driver");
	public static String DBURL = System.getProperty("DBURL", "jdbc:postgresql://localhost/lstore");
	public static String DBUSER = System.getProperty("DBUSER", "lstore");
	public static String DBPASS = System.getProperty("DBPASS", "");

	/**
	 * Trims each entry before parsing, so {" 1", "2 "} gives {1, 2}. A non-numeric entry throws
	 * NumberFormatException.
	 */
	public static int[] getIntArray(String[] values) {
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = Integer.parseInt(values[i].trim());
		return result;
	}

	public static void showSettings() {
		Display.infoline("LSERVER_PORT = " + LSERVER_PORT);
		Display.infoline("TASK_MANAGER_PORT = " + TASK_MANAGER_PORT);
		Display.infoline("IBP_SOCKET_TO = " + IBP_SOCKET_TO);
		Display.infoline("MAX_BUF_SIZE = " + MAX_BUF_SIZE);

	}
}
