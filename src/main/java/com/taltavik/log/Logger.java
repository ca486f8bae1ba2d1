/*
 * Each logging method has an empty body, so every call does nothing.
 */
package com.taltavik.log;

public class Logger {
	public static void logCode(String text, short code) {
	}

	public static void log(String text) {
	}

	public static void logException(String text, Exception ex) {
	}
}
