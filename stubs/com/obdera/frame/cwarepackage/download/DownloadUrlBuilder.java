package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.util.StringUtil;

/** Stand-in for the maker's address builder: the "downloadhost" setting plus the path code. */
public class DownloadUrlBuilder {

	public static String build(String pathCode, String key) {
		String url = BaseConfig.getInstance().getConfig().getProperty("downloadhost") + "/" + pathCode;
		return StringUtil.isEmpty(key) ? url : url + "?key=" + StringUtil.encode(key);
	}
}
