package org.quasara.util;

import org.quasara.exception.LogLevelNotSupported;

/**
 * The project's logger: static methods that print to standard error the messages at or above
 * the level set with setLogLevel.
 */
public class Log {
	public enum Level {ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF}

	/** Until setLogLevel: the level named by the system property lstore.log.level, else ERROR. */
	private static Level level = Level.valueOf(System.getProperty("lstore.log.level", "ERROR"));

	public static void setLogLevel(Level newLevel) throws LogLevelNotSupported {
		if (newLevel == null)
			throw new LogLevelNotSupported();
		level = newLevel;
	}

	public static Level getLogLevel() {
		return level;
	}

	private static void log(Level l, Object message) {
		if (l.compareTo(level) < 0)
			return;
		System.err.println(l + " [" + Thread.currentThread().getName() + "] " + message);
		if (message instanceof Throwable)
			((Throwable) message).printStackTrace();
	}

	public static void trace(Object message) { log(Level.TRACE, message); }
	public static void debug(Object message) { log(Level.DEBUG, message); }
	public static void info(Object message) { log(Level.INFO, message); }
	public static void warn(Object message) { log(Level.WARN, message); }
	public static void error(Object message) { log(Level.ERROR, message); }
	public static void fatal(Object message) { log(Level.FATAL, message); }
}
