/*
 * Reads user settings by key from the shared BaseConfig properties through one eagerly built
 * instance, and a missing key reads as an empty string.
 */
package com.obdera.chinaacc.mobileClass.pad.app.config;

import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.util.StringUtil;

/**
 * 用户设置，取自设置文件
 */
public class AppSettings {
	private static final AppSettings instance = new AppSettings();

	public static AppSettings getInstance() {
		return instance;
	}

	private String get(String name) {
		return BaseConfig.getInstance().getConfig().getProperty(name, "");
	}

	/** 1 为一号地址 */
	public int getVideoQuality() {
		// An unset key gives "", which Integer.parseInt rejects with NumberFormatException, so
		// this setting must be present.
		return Integer.parseInt(get("videoquality"));
	}

	/** 用户选择的下载目录，没有时为默认目录 */
	public String resolveStoragePath(String defaultPath) {
		String path = get("storagepath");
		return StringUtil.isEmpty(path) ? defaultPath : path;
	}

	public boolean isCellularBlocked() {
		// Only the exact text "true" blocks; "TRUE" or an unset key gives false.
		return "true".equals(get("cellularblocked"));
	}
}
