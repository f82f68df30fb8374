package com.obdera.lib.crypto;

import com.obdera.lib.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.util.Base64;

/** Stand-in for the maker's text cipher: the inverse of ContentCipher.encryptText. */
public class TextCipher {

	/** Throws when the key is wrong. */
	public static String decrypt(String text, String key) throws Exception {
		byte[] data = Base64.getDecoder().decode(text.trim());
		return StreamUtil.readString(ContentCipher.openDecrypted(new ByteArrayInputStream(data), key));
	}
}
