/*
 * Keeps one process-wide error code; exitOnError ends the JVM with that code's ordinal unless
 * setShouldExit(false) was called.
 */
package org.quasara.util;

public class ErrorHandling
{
	/**
	 * Exit codes are ordinals (NONE 0, UNKNOWN 1, BADOPTION 2), so reordering changes them.
	 */
	public enum ERROR
	{NONE,UNKNOWN,BADOPTION};
	private static boolean shouldExitOnError = true;
	private static ERROR ERROR_CODE= ERROR.NONE;

	public static void setError(ERROR error_code){
		ERROR_CODE = error_code;
	}
	
	public static void setShouldExit(boolean shouldExit){
		shouldExitOnError = shouldExit;
	}
	
	public static ERROR getError(){
		return ERROR_CODE;
	}
	
	public static void exitOnError(){
		if (ERROR_CODE != ERROR.NONE){
			Log.debug("Exit code: "+ERROR_CODE.ordinal()+" "+ERROR_CODE);
			if (shouldExitOnError)
				System.exit(ERROR_CODE.ordinal());
		}
	}
}
