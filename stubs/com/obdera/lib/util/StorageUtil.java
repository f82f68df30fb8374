package com.obdera.lib.util;

import android.os.Environment;

import java.io.File;

/** Stand-in for the maker's storage helpers; sizes in MB. */
public class StorageUtil {

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableSize(String path) {
		return new File(path).getUsableSpace() / (1024 * 1024);
	}
}
