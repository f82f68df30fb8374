/*
 * Shows a course's chapters and videos in an expandable list, lets the user select rows, and keeps
 * each row's download state current from the broadcasts of the download service. onCreate sets the
 * current user before building the CourseDataManager and CwareDownloader. It then wires the list
 * and the three action buttons, registers the receiver and loads the chapters on a background
 * thread, after which refreshGroups installs an adapter over groups. The selection lives in
 * selectedKeys, and the button and count refreshes must follow every change to it.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.app.data.PurchaseStatusChecker;
import com.obdera.chinaacc.mobileClass.pad.app.entity.PageExtra;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.chinaacc.mobileClass.pad.download.service.CwareDownloader;

import java.util.ArrayList;

/**
 * 课程视频下载页面：章节和视频列表，选择后下载、取消或删除
 */
public class DownloadUI extends Activity {
	Context context;
	Handler handler;
	ExpandableListView expandableListView;
	DownloadVideoListAdapter adapter;
	CwareDownloader downloader;
	ArrayList<VideoChapter> groups;
	/**
	 * Tapping group 1, child 2 adds "1-2", and a second tap removes it.
	 */
	ArrayList<String> selectedKeys = new ArrayList<String>();
	int selectedGroup;
	PurchaseStatusChecker purchaseChecker;
	String subjectId;
	String courseId;
	boolean autoDownload;
	/** 列表静止时才刷新 */
	boolean isIdle = true;

	private String cwareId;
	private String cwareName;
	private String cwareUrl;
	private TextView emptyText;
	private TextView selectionText;
	private Button[] actionButtons;

	/** 下载服务的广播：5 进度，8 完成，7 失败，-1 卡住 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// The key from the broadcast locates the row in groups by group and child position.
			DownloadTaskKey key = (DownloadTaskKey) intent.getSerializableExtra("index");
			int cmd = intent.getIntExtra("cmd", 0);
			VideoItem video = groups.get(key.getGroupPosition()).getVideos().get(key.getChildPosition());
			// Code 5 only copies the sizes. Code 8 marks the row 1, and 7 or -1 mark it 4. Other
			// codes, such as 4 from stopDownload, change nothing but still refresh.
			if (cmd == 5) {
				video.setDownloadedSize(intent.getIntExtra("downloadSize", 0));
				video.setTotalSize(intent.getIntExtra("size", 0));
			} else if (cmd == 8) {
				video.setDownloadState(1);
			} else if (cmd == 7 || cmd == -1) {
				video.setDownloadState(4);
			}
			// Finished, failed or stuck tasks are dropped from the downloader by their key.
			if (cmd == 8 || cmd == 7 || cmd == -1) {
				downloader.removeTask(key);
			}
			// While the list is not idle the items still change, and the next refresh shows them.
			if (isIdle && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_ui);
		context = this;
		Intent intent = getIntent();
		// Must come first, because the callbacks in CourseDataManager read the user id from
		// PageExtra.
		PageExtra.setUserId(intent.getStringExtra("userID"));
		subjectId = intent.getStringExtra("subjectID");
		courseId = intent.getStringExtra("cwID");
		cwareId = intent.getStringExtra("cwareID");
		cwareName = intent.getStringExtra("cwareName");
		cwareUrl = intent.getStringExtra("cwareUrl");
		selectedGroup = intent.getIntExtra("selectedGroup", 0);
		// Defaults to true when the extra is absent.
		autoDownload = intent.getBooleanExtra("autoDownload", true);

		downloader = new CwareDownloader(this, PageExtra.getUserId(), cwareId, intent.getStringExtra("videoID"),
				new CourseDataManager(this));
		downloader.prepareStoragePath();
		purchaseChecker = new PurchaseStatusChecker(this);
		handler = new UpdateHandler(this);

		emptyText = findViewById(R.id.emptyText);
		selectionText = findViewById(R.id.selectionText);
		expandableListView = findViewById(R.id.videoList);
		expandableListView.setOnScrollListener(new ScrollStateListener(this));
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String key = groupPosition + "-" + childPosition;
				// remove returns false when the key was absent, so one tap toggles the selection.
				if (!selectedKeys.remove(key)) {
					selectedKeys.add(key);
				}
				adapter.notifyDataSetChanged();
				updateActionButtons();
				refreshSelectionUI();
				// Returning true consumes the click.
				return true;
			}
		});
		// The order fixes the indexes: 0 is download, 1 is cancel, 2 is remove.
		actionButtons = new Button[] { findViewById(R.id.downloadSelected),
				findViewById(R.id.cancelSelected), findViewById(R.id.removeSelected) };
		actionButtons[0].setOnClickListener(new DownloadAllListener(this));
		actionButtons[1].setOnClickListener(new CancelSelectedListener(this));
		actionButtons[2].setOnClickListener(new RemoveSelectedListener(this));
		updateActionButtons();
		refreshSelectionUI();

		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		registerReceiver(updateReceiver, new IntentFilter("com.obdera.frame.downloadUpdate"), RECEIVER_NOT_EXPORTED);
		// Loads the chapters off the main thread. Until that finishes, adapter is null, which the
		// receiver checks and the tests wait on.
		new Thread(new LoadDataTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	void refreshGroups() {
		// Each call builds a fresh adapter but passes the same selectedKeys list, so the selection
		// survives the swap.
		adapter = new DownloadVideoListAdapter(this, groups, selectedKeys, downloader, cwareId, subjectId, cwareUrl,
				courseId, cwareName);
		expandableListView.setAdapter(adapter);
	}

	void updateEmptyState() {
		emptyText.setVisibility(groups == null || groups.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void updateActionButtons() {
		for (Button button : actionButtons) {
			// All three buttons are enabled together, and only while something is selected.
			button.setEnabled(!selectedKeys.isEmpty());
		}
	}

	void refreshSelectionUI() {
		selectionText.setText(getString(R.string.selected_count, selectedKeys.size()));
	}
}
