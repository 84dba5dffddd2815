/*
 * Holds a log tag; log accepts a message and does nothing with it.
 */
package com.belvatix.webdict;

public class LogUtil {

	public static final String TAG = "wordbook";
	
	// Logging is disabled.
	public static void log(String str) {
	}
	
}
