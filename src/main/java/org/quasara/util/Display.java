package org.quasara.util;

public class Display {
    /**
     * Prints without a newline; infoline adds one, and showError writes to standard error.
     */
    public static void info(Object s) {
	System.out.print(s);
    }
    public static void infoline(Object s) {
	System.out.println(s);
    }
    public static void showError(String s) {
	System.err.println(s);
    }

}
