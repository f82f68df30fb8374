package com.obdera.frame.log;

import android.util.Log;

/** Stand-in for the maker's logger. */
public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
