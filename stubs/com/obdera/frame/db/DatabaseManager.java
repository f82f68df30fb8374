package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.lib.util.StreamUtil;

/** Stand-in for the maker's database holder: the app database, made from assets/schema.sql. */
public class DatabaseManager {

	private static final DatabaseManager instance = new DatabaseManager();

	private Context context;
	private SQLiteDatabase database;

	public static DatabaseManager getInstance() {
		return instance;
	}

	/** Opens the database once for the application that the context belongs to. */
	synchronized void open(Context c) {
		Context app = c.getApplicationContext();
		if (database != null && app == context) {
			return;
		}
		context = app;
		database = app.openOrCreateDatabase("mobileclass.db", Context.MODE_PRIVATE, null);
		try {
			for (String sql : StreamUtil.readString(app.getAssets().open("schema.sql")).split(";")) {
				if (sql.trim().length() > 0) {
					database.execSQL(sql);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public Context getContext() {
		return context;
	}
}
