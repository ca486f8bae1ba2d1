package com.taltavik.riextensions.utilities;

/**
 * Log calls of the extensions, handed to the game's own com.taltavik.log.Logger.
 */
public class Logger {
	public static void log(String text) {
		com.taltavik.log.Logger.log(text);
	}

	public static void logError(String tag, Throwable e) {
		// Only the exception's text goes to the log, not its stack trace.
		com.taltavik.log.Logger.log(tag + ": " + e);
	}
}
