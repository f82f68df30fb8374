package com.obdera.frame.config;

import java.io.InputStream;
import java.util.Properties;

/** Stand-in for the maker's settings: config.properties on the class path, read once. */
public class BaseConfig {

	private static final BaseConfig instance = new BaseConfig();

	private Properties config;

	public static BaseConfig getInstance() {
		return instance;
	}

	public synchronized Properties getConfig() {
		if (config == null) {
			config = new Properties();
			try (InputStream in = BaseConfig.class.getResourceAsStream("/config.properties")) {
				config.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
