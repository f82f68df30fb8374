/*
 * An abstract data-access class that downloaders and tasks report to. It covers starting,
 * cancelling and removing downloads, state changes and progress percent, and building access URLs
 * from a path code. Because it extends BaseDao, each implementation is built with a Context.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.Context;

import com.obdera.frame.cwarepackage.Cware;
import com.obdera.frame.db.BaseDao;

public abstract class DownloadCallback extends BaseDao {

	public DownloadCallback(Context context) {
		super(context);
	}

	/**
	 * 停止下载
	 */
	public abstract void cancelDownload(String cwareId, String videoId);

	/**
	 * 开始下载
	 */
	public abstract void startDownload(String cwareId, Cware cware, int urlType, String passKey,
			String savePath);

	/**
	 * 更新下载状态
	 */
	public abstract void updateState(String cwareId, String videoId, int state);

	/**
	 * 获取访问地址
	 */
	public abstract String getDownloadUrl(String cwareId, String pathCode);

	/**
	 * 确认要删除课件
	 */
	public abstract void removeCware(String cwareId, Cware cware);

	/**
	 * 同步进度
	 */
	public abstract void reportProgress(String cwareId, String videoId, int percent);

}
