package com.obdera.frame.cwarepackage.config;

import android.content.SharedPreferences;

import com.obdera.frame.db.DatabaseManager;

/** Stand-in for the maker's key store: shared preferences of the app that opened the database. */
public class CwarePreference {

	private static final CwarePreference instance = new CwarePreference();

	public static CwarePreference getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return DatabaseManager.getInstance().getContext().getSharedPreferences("cware_keys", 0);
	}

	public String getKey(String key) {
		return prefs().getString(key, "");
	}

	public void putKey(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
