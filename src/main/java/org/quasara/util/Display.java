package org.quasara.util;

import java.io.PrintStream;

public class Display {
    /**
     * Where this thread, and the threads it starts, print; System.out unless a run set its own.
     */
    private static final InheritableThreadLocal<PrintStream> out = new InheritableThreadLocal<PrintStream>() {
	protected PrintStream initialValue() {
	    return System.out;
	}
    };

    public static void setOutput(PrintStream s) {
	out.set(s);
    }

    /**
     * Prints without a newline; infoline adds one, and showError writes to standard error.
     */
    public static void info(Object s) {
	out.get().print(s);
    }
    public static void infoline(Object s) {
	out.get().println(s);
    }
    public static void showError(String s) {
	System.err.println(s);
    }

}
