/*
 * Holds the shared state of a courseware downloader: the context, the storage directory, the key
 * used to build download URLs and a list of task keys. Starting, finishing and resuming a task are
 * left to subclasses. A subclass calls prepareStoragePath before it builds save paths, checks
 * isNetworkReady, and calls resolveUrl to pick an address for a Cware. Each address resolver
 * prefers the URL already stored on the Cware and otherwise builds one from the matching path code
 * with cwareKey.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.Context;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.frame.cwarepackage.Cware;
import com.obdera.frame.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.frame.cwarepackage.download.StorageUtil;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件下载协议，主要用来管理多个下载任务 管理多个下载任务，主要用来取消 ，启动，失败处理，清除多个任务
 */
public abstract class BaseCwareDownloader {

	/** 保存课件的目录地址，全路径 */
	protected String storagePath;

	protected Context context;

	/** 用于解析下载地址的key */
	protected String cwareKey;

	/**
	 * These are the task keys this downloader tracks. getTasks and addTask recreate the list if it
	 * is null, and removeTask does nothing when it is null.
	 */
	private List<DownloadTaskKey> tasks = new ArrayList<DownloadTaskKey>();

	public List<DownloadTaskKey> getTasks() {
		ensureTasks();
		return tasks;
	}

	private void ensureTasks() {
		if (tasks == null) {
			tasks = new ArrayList<DownloadTaskKey>();
		}
	}

	public void addTask(DownloadTaskKey task) {
		ensureTasks();
		tasks.add(task);
	}

	public void removeTask(DownloadTaskKey task) {
		if (tasks != null) {
			try {
				// Removing a key that is not in the list just returns false. Any exception is
				// printed, not thrown.
				tasks.remove(task);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 通用：准备存储空间
	public boolean prepareStoragePath() {
		// storagePath is overwritten on every call. A false result means no path was found, so no
		// save path should be built from it.
		storagePath = StorageUtil.getStoragePath(this.context);
		return StringUtil.isNotEmpty(storagePath);
	}

	// 通用：网络是否可以下载，仅WiFi下载时须连接WiFi
	public boolean isNetworkReady() {
		// When Wi-Fi-only is set, a connection that is not Wi-Fi counts as not ready.
		return DownloadConfig.getInstance().isWifiOnly() ? NetUtil.isWifiConnected(context) : NetUtil.isConnected(context);
	}

	// 普通：获取一号地址
	protected String resolveFirstUrl(Cware cware) {
		String path = cware.getFirstUrl();
		// Example: with an empty first URL and path code "p1", the result is
		// DownloadUrlBuilder.build("p1", cwareKey). If both are empty, that empty value is
		// returned as it is.
		if (StringUtil.isEmpty(path)) {
			path = cware.getFirstPathCode();
			if (StringUtil.isNotEmpty(path)) {
				path = DownloadUrlBuilder.build(path, cwareKey);
			}
		}
		return path;
	}

	// 普通：获取二号地址
	protected String resolveSecondUrl(Cware cware) {
		String path = cware.getSecondUrl();
		if (StringUtil.isEmpty(path)) {
			path = cware.getSecondPathCode();
			if (StringUtil.isNotEmpty(path)) {
				path = DownloadUrlBuilder.build(path, cwareKey);
			}
		}
		return path;
	}

	// 普通：获取三号地址
	protected String resolveFallbackUrl(Cware cware) {
		String path = cware.getFallbackUrl();
		if (StringUtil.isEmpty(path)) {
			String fallBack = cware.getFallbackPathCode();
			if (StringUtil.isNotEmpty(fallBack)) {
				path = DownloadUrlBuilder.build(fallBack, cwareKey);
			} else {
				// If there is neither a fallback URL nor a fallback path code, the second address
				// is used. So this returns empty only when the second address is empty too.
				path = resolveSecondUrl(cware);
			}
		}
		return path;

	}

	// 普通：获取下载地址，根据urlType来判断下载哪个地址
	protected String resolveUrl(Cware cware, int urlType) {
		String url = "";
		// urlType 1 selects the first address. Any other value selects the fallback chain when the
		// url source is "1", and the second address otherwise. Example: urlType 2 with source "1"
		// tries the fallback URL, then the fallback code, then the second address.
		if (urlType == 1) {
			url = resolveFirstUrl(cware);
		} else {
			url = "1".equals(DownloadConfig.getInstance().getUrlSource()) ? resolveFallbackUrl(cware) : resolveSecondUrl(cware);
		}
		return url;
	}

	// 抽象

	/** 启动一个任务 */
	public abstract void onTaskStart(DownloadTaskKey key, Cware cware, int urlType);

	/** 停止一个任务，将其移出下载队列 */
	public abstract void onTaskFinished(DownloadTaskKey key, Cware cware);

	/** 重启一个任务，恢复一个意外失败的任务 */
	public abstract void onTaskResume(DownloadTaskKey key, Cware cware, int urlType);

}
