/*
 * Runs the current DownloadRegistry task on one worker thread, turns each DownloadTask message
 * into a broadcast for the screen, and writes final states through the registered callback.
 * onCreate registers a connectivity receiver and onDestroy unregisters it. onStartCommand starts
 * the worker. stopDownload empties the queue, which cancels the running task at its next step.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadEntry;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 后台下载服务：在自己的线程中按队列下载，并把下载消息转为广播
 */
public class DownloadService extends Service {

	/** 正在执行的下载 */
	List<DownloadTask> downloadTasks = new CopyOnWriteArrayList<DownloadTask>();

	private NetworkChangeReceiver networkReceiver;

	private Thread worker;

	/** 收到 DownloadTask 的消息后广播：5 进度，6 已下载，7 失败，8 完成，-1 卡住 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Map<String, Object> params = (Map<String, Object>) msg.obj;
			Intent intent = new Intent("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", msg.what);
			// Every map entry becomes an extra, so each value must be Serializable or the cast
			// throws ClassCastException.
			for (Map.Entry<String, Object> e : params.entrySet()) {
				intent.putExtra(e.getKey(), (Serializable) e.getValue());
			}
			sendBroadcast(intent);
			// Maps the message code to a stored state: 8 gives 1, 7 or -1 give 4, and anything
			// else gives 0 and writes nothing. For example, code 7 for cwareID "w1" and videoId
			// "v1" calls updateState("w1", "v1", 4).
			int state = msg.what == 8 ? 1 : (msg.what == 7 || msg.what == -1) ? 4 : 0;
			if (state != 0) {
				DownloadRegistry.getCallback().updateState((String) params.get("cwareID"),
						(String) params.get("videoId"), state);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		networkReceiver = new NetworkChangeReceiver(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the worker is alive reuses it, so one worker serves all starts.
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new DownloadWorker(this));
			worker.start();
		}
		// If the process is killed, the system does not restart the service on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 下载当前任务；任务被移出队列后（停止）下载随之取消 */
	void downloadCurrentTask() {
		final DownloadEntry entry = DownloadRegistry.getCurrentTask();
		String url = entry.getUrl();
		String name = url.replaceAll("\\?.*", "");
		File dir = new File(entry.getSavePath());
		dir.mkdirs();
		DownloadTask task = new DownloadTask(entry.getTaskKey(), entry.getCwareId(), entry.getFileKey(), url, dir,
				name.substring(name.lastIndexOf('/') + 1), entry.getTotalSize(), handler, this,
				entry.getPassKey(), DownloadRegistry.getCallback()) {
			@Override
			public void processDownload() throws Exception {
				// Runs before each base step, and once the entry has left the queue the task is
				// flagged cancelled.
				if (!DownloadRegistry.getTaskQueue().contains(entry)) {
					cancelled = true;
				}
				super.processDownload();
			}
		};
		// The task is listed before the download starts on the calling worker thread.
		downloadTasks.add(task);
		task.download();
	}

	/** 网络断开：清空队列（正在下载的任务随之取消），各任务记为暂停 */
	void stopDownload() {
		// Iterates a copy because removeTask changes the queue.
		for (DownloadEntry entry : new ArrayList<DownloadEntry>(DownloadRegistry.getTaskQueue())) {
			DownloadRegistry.removeTask(entry);
			DownloadRegistry.getCallback().updateState(entry.getCwareId(), entry.getFileKey(), 4);
			Intent intent = new Intent("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 4);
			intent.putExtra("cwareID", entry.getCwareId());
			intent.putExtra("index", entry.getTaskKey());
			sendBroadcast(intent);
		}
		// Ends the service after every entry has been marked 4.
		stopSelf();
	}
}
