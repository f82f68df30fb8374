/*
 * A download task run by the service. It overrides the notifyStart and processDownload hooks of
 * FileDownloader and reports through the callback and through Handler messages. The message codes
 * are 5 for progress, -1 for stuck, 6 for downloaded, 7 for failed post-processing and 8 for done.
 * Every message carries cwareID, index and videoId. Once the downloaded size reaches the file
 * size, a zip is unpacked by CoursePackageUnzipper, or any other file is encrypted into
 * videofile.dat, and the task finishes.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.frame.cwarepackage.download.config.DownloadConfig;
import com.obdera.frame.download.FileDownloader;
import com.obdera.lib.crypto.ContentCipher;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载Service中主要执行这个类，下载流程在父类中表现
 */
public class DownloadTask extends FileDownloader {
	/** 当前的下载任务 */
	private DownloadTaskKey task;
	/** cwareId */
	private String cwareId;
	/** 视频ID */
	public String videoId;
	/** 下载状态监听Handler */
	private Handler handler;
	/** 断点下载Callback接口 */
	private DownloadCallback callback;
	/** Message消息参数 */
	private Map<String, Object> params = null;
	/** 解压是否成功 */
	private boolean isUnzipSucceeded = false;

	// 当下载卡住时回调跳出下载循环
	/** 已卡住次数 */
	private int stuckTimes = 0;
	/** 已下载的最大累积 */
	private int downloadAmountMax = 0;

	/**
	 * The constructor sets inherited fields. fileSize comes from totalSize, and the completion
	 * check compares downloadedSize against it.
	 */
	public DownloadTask(DownloadTaskKey task, String cwareId, String videoId, String url, File dir, String saveFileName, int totalSize, Handler handler,
			Context context, String passKey, DownloadCallback callback) {
		this.context = context;
		this.task = task;
		this.cwareId = cwareId;
		this.videoId = videoId;
		this.handler = handler;
		this.url = url;
		this.saveDir = dir;
		this.saveDirPath = dir.getAbsolutePath();
		this.saveFileName = saveFileName;
		this.fileSize = totalSize;
		this.passKey = passKey;
		this.callback = callback;
	}

	public String getCwareId() {
		return cwareId;
	}

	public DownloadTaskKey getTask() {
		return task;
	}

	@Override
	public void notifyStart() {
		this.callback.reportProgress(this.cwareId, this.videoId, this.progress);
		// If a message 5 is still pending in the handler, no new one is sent, which keeps the
		// queue from filling up.
		boolean hasMsg = handler.hasMessages(5);
		if (!hasMsg) {
			this.params = new HashMap<String, Object>();
			this.params.put("downloadSize", downloadedSize);
			this.params.put("size", this.getFileSize());
			this.params.put("percent", percent);
			this.sendState(params, 5);
		}
	}

	/**
	 * 下載課件
	 */
	@Override
	public void processDownload() throws Exception {
		// The stuck counter resets whenever percent rises above the best value seen so far.
		if (percent > downloadAmountMax) {
			stuckTimes = 0;
			downloadAmountMax = percent;
		}

		if (!cancelled) {
			boolean hasMsg = handler.hasMessages(5);
			// 有未处理的进度消息时不重复发送
			if (!hasMsg && (percent < 100)) {
				stuckTimes++;
				this.params = new HashMap<String, Object>();
				// Example: percent stays at 40. Each call with no pending 5 message adds one, and
				// the 51st such call (stuckTimes 51 > 50) sends -1 and finishes. The counter grows
				// only while percent is below 100.
				if (downloadAmountMax == percent && stuckTimes > 50) {
					// 卡住
					this.sendState(params, -1);
					running = false;
					finish(true);
				} else {
					this.params.put("downloadSize", downloadedSize);
					this.params.put("size", this.getFileSize());
					this.params.put("percent", percent);
					this.sendState(params, 5);
				}
			}
		} else {
			// After cancellation no progress is sent, but the completion check below still runs.
			running = false;
		}

		// Completion path: 6 is sent before post-processing. A URL containing ".zip" is unpacked;
		// anything else is encrypted into videofile.dat and the raw file is deleted if that succeeds.
		if (downloadedSize >= getFileSize()) {
			this.params = new HashMap<String, Object>();
			this.params.put("downloadSize", downloadedSize);
			this.params.put("size", this.getFileSize());
			this.sendState(params, 6);
			// The branch is chosen by the URL text, not by the file's content.
			if (url.contains(".zip")) {
				isUnzipSucceeded = CoursePackageUnzipper.unzipCoursePackage(downloadFile.getAbsolutePath(), cwareId, passKey);
			} else {
				File videofile = new File(downloadFile.getParent(), "videofile.dat");
				try {
					InputStream ins = new FileInputStream(downloadFile);
					boolean encrySucc = ContentCipher.encryptToFile(ins, videofile, passKey);
					ins.close();
					// The key is stored, the raw file deleted and success set only when encryptToFile
					// returns true; otherwise the raw file stays and 7 is sent.
					if (encrySucc) {
						// The key is stored under cwareId joined with the encoded videoId.
						DownloadConfig.getInstance().putKey(cwareId + StringUtil.encode(videoId), passKey);
						FileUtil.deleteFile(downloadFile.getAbsolutePath());
						isUnzipSucceeded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both branches end the task with finish(true). Only the message code differs.
			if (isUnzipSucceeded) {
				params = new HashMap<String, Object>();
				sendState(params, 8);
				running = false;
				finish(true);
			} else {
				params = new HashMap<String, Object>();
				sendState(params, 7);
				running = false;
				finish(true);
			}
		}
	}

	/**
	 * 發送狀態
	 */
	private void sendState(Map<String, Object> params, int what) {
		// Identifiers are added after the caller's values, so they replace any keys with the same
		// names.
		if (params != null) {
			Message msg = new Message();
			msg.what = what;
			params.put("cwareID", cwareId);
			params.put("index", task);
			params.put("videoId", videoId);
			msg.obj = params;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取解压是否成功
	 * 
	 * @return 解压是否成功
	 */
	public boolean isUnzipSucceeded() {
		return isUnzipSucceeded;
	}
}
