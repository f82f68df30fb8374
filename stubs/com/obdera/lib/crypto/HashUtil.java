package com.obdera.lib.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for the maker's digest helper: MD5 as 32 lower-case hex digits. */
public class HashUtil {

	public static String hash(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
