package com.obdera.lib.crypto;

import com.obdera.lib.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's content cipher. Layout: 16-byte IV, SHA-256 of (key, IV) as a key
 * check, then AES-256/CTR data with the key SHA-256(pass key).
 */
public class ContentCipher {

	private static byte[] keyBytes(String key) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] check(byte[] key, byte[] iv) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(key);
		return md.digest(iv);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}

	private static void encrypt(InputStream in, OutputStream out, String key) throws Exception {
		byte[] k = keyBytes(key);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		out.write(check(k, iv));
		OutputStream cout = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, k, iv));
		in.transferTo(cout);
		cout.close();
	}

	/** The plain stream of encrypted data; throws when the key is wrong. */
	public static InputStream openDecrypted(InputStream in, String key) throws Exception {
		byte[] k = keyBytes(key);
		byte[] iv = in.readNBytes(16);
		if (iv.length != 16 || !Arrays.equals(in.readNBytes(32), check(k, iv))) {
			in.close();
			throw new IOException("wrong key");
		}
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, k, iv));
	}

	public static String encryptText(String key, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encrypt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), out, key);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static boolean encryptToFile(InputStream in, File file, String key) {
		try (OutputStream out = new FileOutputStream(file)) {
			encrypt(in, out, key);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * keyFile holds the video's data key, encrypted as text with the package key; videoFile is
	 * encrypted again from that data key to passKey. False, with the files left, on a wrong key.
	 */
	public static boolean reencryptVideo(File keyFile, File videoFile, String key, String passKey) {
		File tmp = new File(videoFile.getPath() + ".tmp");
		try {
			String dataKey = TextCipher.decrypt(StreamUtil.readString(new FileInputStream(keyFile)), key);
			try (InputStream in = openDecrypted(new FileInputStream(videoFile), dataKey)) {
				if (!encryptToFile(in, tmp, passKey)) {
					return false;
				}
			}
			return tmp.renameTo(videoFile);
		} catch (Exception e) {
			tmp.delete();
			return false;
		}
	}
}
