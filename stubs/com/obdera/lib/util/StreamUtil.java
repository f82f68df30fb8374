package com.obdera.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for the maker's stream helpers. */
public class StreamUtil {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readString(InputStream in) throws IOException {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
