/*
 * Writes Android log lines that begin with the caller's file, method and line number, read from a
 * new stack trace on each call. Info output needs level of 1 or more and debug output 2 or more;
 * level starts at 0. The error methods always log.
 */
package com.zenlalio.mrec.utils.log;

import android.util.Log;

public class LogHelper {
	static String TAG="LogKey:";
	private static int level;
	
	public static void logInfo(String info){
		if (level >= 1){
			StringBuffer buf = buildLogMessage(new Throwable().getStackTrace(),
					info);
			Log.i(TAG, buf.toString());
		}
	}

	public static void logDebug(String tag, String info) {
		if (level >= 2) {
			StringBuffer buf = buildLogMessage(new Throwable().getStackTrace(),
					info);
			Log.d(tag, buf.toString());
		}
	}

	public static void logDebug(String info) {
		if (level >= 2) {
			StringBuffer buf = buildLogMessage(new Throwable().getStackTrace(),
					info);
			Log.d(TAG, buf.toString());
		}
	}

	public static void logErrorTrace(String tag, String info) {
		StringBuffer buf = buildLogMessage(new Throwable().getStackTrace(),
				info);
		Log.e(tag, buf.toString());
	}

	public static void logError(String info) {
		StringBuffer buf = buildLogMessage(new Throwable().getStackTrace(),
				info);
		Log.e(TAG, buf.toString());
	}

	/**
	 * Index 1 is the method that called the public log method, because index 0 is that log method,
	 * where the Throwable was created; e.g. "[Main.java->onCreate:42]ready".
	 */
	private static StringBuffer buildLogMessage(StackTraceElement[] stackTrace,
			String info) {
		String line = stackTrace[1].getFileName();
		String func = stackTrace[1].getMethodName();
		int ln = stackTrace[1].getLineNumber();
		StringBuffer buf = new StringBuffer();
		buf.append("[").append(line).append("->").append(func).append(":")
				.append(ln).append("]").append(info);
		return buf;
	}
}
