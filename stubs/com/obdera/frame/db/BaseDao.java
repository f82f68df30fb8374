package com.obdera.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Stand-in for the maker's DAO base: opens the app database. */
public class BaseDao {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
		DatabaseManager.getInstance().open(context);
	}

	protected SQLiteDatabase getDatabase() {
		return DatabaseManager.getInstance().getDatabase();
	}
}
