package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.Context;

import com.obdera.frame.cwarepackage.Cware;
import com.obdera.frame.db.BaseDao;

/**
 * Hooks the download service calls back into. DownloadTask reports progress through
 * reportProgress, and CwareDownloader uses startDownload, updateState and removeCware.
 */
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
	public abstract void startDownload(String ckey, Cware cware, int errorno, String passKey,
			String savePath);

	/**
	 * 更新下载状态
	 */
	public abstract void updateState(String ckey, String vid, int state);

	/**
	 * 获取访问地址
	 */
	public abstract String getDownloadUrl(String ckey, String pathCode);

	/**
	 * 确认要删除课件
	 */
	public abstract void removeCware(String ckey, Cware cware);

	/**
	 * 同步进度
	 */
	public abstract void reportProgress(String ckey, String vid, int percent);

}
