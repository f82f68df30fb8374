/*
 * Reads a user's purchase status for a subject from the purchases table, the rows that
 * AppTestBase.purchase writes in tests.
 */
package com.obdera.chinaacc.mobileClass.pad.app.data;

import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.BaseDao;

/**
 * 课程购买状态：1 为可以下载
 */
public class PurchaseStatusChecker extends BaseDao {

	public PurchaseStatusChecker(Context context) {
		super(context);
	}

	/** 没有记录时为 0 */
	public int getPurchaseStatus(String subjectId, String userId) {
		Cursor c = getDatabase().rawQuery("select status from purchases where subject_id=? and user_id=?",
				new String[] { subjectId, userId });
		// When several rows match, only the first is read.
		int status = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return status;
	}
}
