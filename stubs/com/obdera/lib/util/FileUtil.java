package com.obdera.lib.util;

import java.io.File;

/** Stand-in for the maker's file helpers. */
public class FileUtil {

	public static void prepareDir(String path) {
		new File(path).mkdirs();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(String path) {
		File f = new File(path);
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c.getAbsolutePath());
			}
		}
		f.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
