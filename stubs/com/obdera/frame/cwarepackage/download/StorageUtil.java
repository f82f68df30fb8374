package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

import com.obdera.frame.config.BaseConfig;

import java.io.File;

/** Stand-in for the maker's storage helper: the download folder on external storage. */
public class StorageUtil {

	/** External storage plus the "downloadpath" setting, made if missing; empty when unmounted. */
	public static String getStoragePath(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				BaseConfig.getInstance().getConfig().getProperty("downloadpath"));
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
