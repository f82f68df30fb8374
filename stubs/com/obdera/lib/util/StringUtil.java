package com.obdera.lib.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Stand-in for the maker's string helpers. */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** Not empty and not the text "null". */
	public static boolean isNotNull(String s) {
		return isNotEmpty(s) && !"null".equalsIgnoreCase(s.trim());
	}

	/** Makes a value safe as a file or folder name. */
	public static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
