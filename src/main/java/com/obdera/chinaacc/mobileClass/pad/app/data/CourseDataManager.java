/*
 * Stores course chapters, videos and per-user download records in the app database, and acts as
 * the DownloadCallback that the download code calls to record starts, progress, state changes and
 * removals. loadChapters feeds the list on DownloadUI. The overridden callbacks read the current
 * user from PageExtra, so PageExtra.setUserId must run before any of them. Rows in
 * download_records are matched on user, cware id and video id together.
 */
package com.obdera.chinaacc.mobileClass.pad.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.mobileClass.pad.app.entity.PageExtra;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadCallback;
import com.obdera.frame.cwarepackage.Cware;
import com.obdera.frame.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程章节、视频和当前用户的下载记录
 */
public class CourseDataManager extends DownloadCallback {

	public CourseDataManager(Context context) {
		super(context);
	}

	/** 课程的章节及视频，带该用户的下载状态、进度和本地路径 */
	public List<VideoChapter> loadChapters(String courseId, String userId) {
		List<VideoChapter> chapters = new ArrayList<VideoChapter>();
		// Chapters come in their sort order, and each one runs a second query for its videos, so a
		// course with N chapters costs N+1 queries.
		Cursor c = getDatabase().rawQuery("select chapter_id, title from chapters where cwid=? order by sort",
				new String[] { courseId });
		while (c.moveToNext()) {
			ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
			// The left join keeps videos that have no record for this user. Their record columns
			// are NULL, which Cursor.getInt reads as 0, so such a video gets state 0, progress 0
			// and a null local path.
			Cursor v = getDatabase().rawQuery("select v.video_id, v.title, v.url, v.path_code, v.type, v.free_flag,"
					+ " r.state, r.progress, r.local_path from videos v left join download_records r"
					+ " on r.video_id=v.video_id and r.user_id=? where v.chapter_id=? order by v.sort",
					new String[] { userId, c.getString(0) });
			while (v.moveToNext()) {
				VideoItem item = new VideoItem();
				item.setVideoId(v.getString(0));
				item.setTitle(v.getString(1));
				item.setUrl(v.getString(2));
				item.setFirstPathCode(v.getString(3));
				item.setType(v.getInt(4));
				item.setFreeFlag(v.getString(5));
				item.setChapterId(c.getString(0));
				item.setDownloadState(v.getInt(6));
				item.setProgress(v.getInt(7));
				item.setLocalPath(v.getString(8));
				videos.add(item);
			}
			// Each inner cursor is closed before the next chapter's query opens.
			v.close();
			chapters.add(new VideoChapter(c.getString(1), videos));
		}
		c.close();
		return chapters;
	}

	/** 用户是否购买了该科目 */
	public static boolean checkPurchased(String subjectId, String userId) {
		// Any matching row counts, whatever its status, whereas PurchaseStatusChecker returns that
		// status.
		Cursor c = DatabaseManager.getInstance().getDatabase().rawQuery(
				"select 1 from purchases where subject_id=? and user_id=?", new String[] { subjectId, userId });
		boolean purchased = c.moveToFirst();
		c.close();
		return purchased;
	}

	/**
	 * Writes one column of the current user's record. The column name is joined into the SQL text,
	 * and the callers pass only "state" or "progress". When no row matches, nothing changes.
	 */
	private void update(String cwareId, String videoId, String column, Object value) {
		getDatabase().execSQL("update download_records set " + column + "=? where user_id=? and cwareid=? and video_id=?",
				new Object[] { value, PageExtra.getUserId(), cwareId, videoId });
	}

	@Override
	public void cancelDownload(String cwareId, String videoId) {
		update(cwareId, videoId, "state", 4);
	}

	/**
	 * If the new row clashes with a unique key, SQLite replaces the whole old row, so columns not
	 * set here, such as progress, take their defaults again.
	 */
	@Override
	public void startDownload(String cwareId, Cware cware, int urlType, String passKey, String savePath) {
		ContentValues values = new ContentValues();
		values.put("user_id", PageExtra.getUserId());
		values.put("cwareid", cwareId);
		values.put("video_id", cware.getVideoId());
		values.put("url", cware.getDownloadUrl());
		values.put("pass_key", passKey);
		values.put("local_path", savePath);
		values.put("state", 3);
		getDatabase().insertWithOnConflict("download_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void updateState(String cwareId, String videoId, int state) {
		update(cwareId, videoId, "state", state);
	}

	@Override
	public String getDownloadUrl(String cwareId, String pathCode) {
		Cursor c = getDatabase().rawQuery("select url from download_records where user_id=? and cwareid=? and video_id=?",
				new String[] { PageExtra.getUserId(), cwareId, pathCode });
		String url = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return url;
	}

	@Override
	public void removeCware(String cwareId, Cware cware) {
		getDatabase().execSQL("delete from download_records where user_id=? and cwareid=? and video_id=?",
				new Object[] { PageExtra.getUserId(), cwareId, cware.getVideoId() });
	}

	@Override
	public void reportProgress(String cwareId, String videoId, int percent) {
		update(cwareId, videoId, "progress", percent);
	}
}
