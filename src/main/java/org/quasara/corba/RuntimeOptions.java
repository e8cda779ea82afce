/*
 * Holds one string array in a process-wide singleton. createInstance must run exactly once before
 * getArgs; otherwise getArgs throws, and a second createInstance also throws.
 */
package org.quasara.corba;

import org.quasara.util.Log;

public class RuntimeOptions {
	
	private static RuntimeOptions _instance  = null;
	
	private final String args[];
	
	// singleton, created once through createInstance
	private RuntimeOptions(String args[]) {
		Log.info("RuntimeOptions instance created!");
		this.args = args;
	}
	
	public static final synchronized void createInstance(String args[]) throws Exception {
		if (_instance == null) {
			_instance = new RuntimeOptions(args);
		} else {
			throw new Exception("RuntimeOptions previously initialized");
		}
	}
	
	private static final synchronized RuntimeOptions getInstance() throws Exception {
		if (_instance != null) {
			return _instance;
		} else {
			throw new Exception("RuntimeOptions not initialized with args");
		}
	}
	
	/**
	 * Returns the stored array itself, so changes by one caller are seen by later ones.
	 */
	public static final synchronized String[] getArgs() throws Exception {
		return getInstance().args;
	}
	
	
}
