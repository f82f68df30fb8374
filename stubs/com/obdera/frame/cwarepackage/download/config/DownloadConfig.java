package com.obdera.frame.cwarepackage.download.config;

import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.config.CwarePreference;

/** Stand-in for the maker's download settings. */
public class DownloadConfig {

	private static final DownloadConfig instance = new DownloadConfig();

	public static DownloadConfig getInstance() {
		return instance;
	}

	public String getUrlSource() {
		return BaseConfig.getInstance().getConfig().getProperty("urlsource");
	}

	public boolean isWifiOnly() {
		return "true".equals(BaseConfig.getInstance().getConfig().getProperty("wifionly"));
	}

	/** Keeps a pass key in the same store as CwarePreference. */
	public void putKey(String key, String value) {
		CwarePreference.getInstance().putKey(key, value);
	}
}
