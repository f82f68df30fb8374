package com.obdera.frame.config;

import java.util.Properties;

/** Stand-in for the maker's app settings: the same settings file as BaseConfig. */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	public Properties getProperties() {
		return BaseConfig.getInstance().getConfig();
	}
}
