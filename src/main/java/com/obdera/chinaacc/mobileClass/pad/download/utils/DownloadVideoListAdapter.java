/*
 * Expandable list adapter that shows course chapters as groups and their videos as child rows,
 * each row with a select icon and a circular progress control. Row selection lives in the shared
 * selectedKeys list as group-child strings. Queued work lives in the downloader's task set, keyed
 * by a DownloadTaskKey built from the same two positions. Each row's progress area gets a
 * ChildClickListener that calls handleChildClick. That method ends, starts, resumes or plays the
 * video depending on task presence and status, and playing opens PlayController with the course
 * data.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.app.config.AppSettings;
import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.app.data.PurchaseStatusChecker;
import com.obdera.chinaacc.mobileClass.pad.app.entity.PageExtra;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.chinaacc.mobileClass.pad.download.service.BaseCwareDownloader;
import com.obdera.chinaacc.mobileClass.pad.player.ui.PlayController;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;

public class DownloadVideoListAdapter extends BaseExpandableListAdapter {
	private Context context;

	private ArrayList<VideoChapter> groups;
	/**
	 * The list passed in by the caller is kept as is, not copied, and getChildView reads it on
	 * every bind.
	 */
	private ArrayList<String> selectedKeys;
	/**
	 * Both start at -1 and change only through setSelectedPosition.
	 */
	private int selectedGroup;
	private int selectedChild;

	/**
	 * Its getTasks set decides whether a row shows task progress and whether a click ends that
	 * task.
	 */
	private BaseCwareDownloader downloadManager;

	private LayoutInflater inflater;

	private String cwareId;
	private String courseId;
	private String subjectId;
	private String cwareName;

	private String cwareUrl;
	private PurchaseStatusChecker purchaseChecker;

	/**
	 * Both colors are resolved once in the constructor. colorEnabled is for rows with both a url
	 * and a local path and for chapters with videos; colorDisabled is for the rest.
	 */
	private int colorEnabled;
	private int colorDisabled;

	public DownloadVideoListAdapter(Context context, ArrayList<VideoChapter> groups, ArrayList<String> keys, BaseCwareDownloader downloadManager, String cwareId, String subjectId, String cwareUrl, String courseId, String cwareName) {
		this.selectedGroup = -1;
		this.selectedChild = -1;

		this.context = context;
		this.groups = groups;
		this.selectedKeys = keys;
		this.downloadManager = downloadManager;
		this.cwareId = cwareId;
		this.subjectId = subjectId;
		this.cwareUrl = cwareUrl;
		this.courseId = courseId;
		this.cwareName = cwareName;

		this.inflater = LayoutInflater.from(this.context);

		this.purchaseChecker = new PurchaseStatusChecker(context);
		this.colorDisabled = context.getResources().getColor(
				R.color.main_videolist_no);
		this.colorEnabled = context.getResources().getColor(
				R.color.download_child_text);
	}

	/**
	 * Redraws every row so the new position takes effect.
	 */
	public void setSelectedPosition(int groupPosition, int childPosition) {
		this.selectedGroup = groupPosition;
		this.selectedChild = childPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A chapter whose video list is null counts as having zero children.
		return groups.get(groupPosition).getVideos() == null ? 0 : groups
				.get(groupPosition).getVideos().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this assumes the chapter's video list is not null.
		return groups.get(groupPosition).getVideos().get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		// A new view is inflated only when there is nothing to recycle; its holder is created and
		// stored in the tag below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_video_child_item,
					null);

		}
		// A recycled view already carries its holder, so findViewById runs once per view rather
		// than on every bind.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.childTitle = convertView
					.findViewById(R.id.childTitleTextView);
			holder.childSelectIcon = convertView
					.findViewById(R.id.childImageViewLeft);
			holder.childProgressLayout = convertView
					.findViewById(R.id.download_progress_layout);
			holder.childProgress = convertView
					.findViewById(R.id.download_progress);
			holder.childProgressText = convertView
					.findViewById(R.id.download_progress_TextView);
			holder.childNoVideoText = convertView
					.findViewById(R.id.textView1);
			convertView.setTag(holder);
		}

		final VideoItem video = groups.get(groupPosition)
				.getVideos().get(childPosition);

		holder.childTitle.setText(video.getTitle());
		String url = video.getUrl();
		String local = video.getLocalPath();
		// Both the url and the local path must pass StringUtil.isNotNull for the title to use the
		// enabled color.
		if (StringUtil.isNotNull(url) && StringUtil.isNotNull(local)) {
			holder.childTitle.setTextColor(this.colorEnabled);
		} else {
			holder.childTitle.setTextColor(this.colorDisabled);
		}
        /* 类型3为无视频 */
		if (video.getType() == 3) {
			holder.childNoVideoText.setVisibility(View.VISIBLE);
			holder.childProgressLayout.setVisibility(View.GONE);
			holder.childSelectIcon.setVisibility(View.INVISIBLE);
			holder.childNoVideoText.setText("无视频");

		} else {
			holder.childNoVideoText.setVisibility(View.GONE);
			holder.childProgressLayout.setVisibility(View.VISIBLE);
			holder.childSelectIcon.setVisibility(View.VISIBLE);

			// Selection is found by building the same group-child string that the selection click
			// handlers match against.
			if (selectedKeys.contains(groupPosition + "-" + childPosition)) {
				holder.childSelectIcon
						.setImageResource(R.drawable.download_select_btn_highlight);
			} else {
				holder.childSelectIcon
						.setImageResource(R.drawable.download_select_btn_normal);
			}
			DownloadTaskKey taskKey = new DownloadTaskKey(groupPosition,
					childPosition);
			// A row with an active task shows task progress whatever its status. Status is checked
			// only when there is no task. The arc is cleared first, as the view may be recycled.
			holder.childProgress.setMainProgress(0);
			if (downloadManager.getTasks().contains(taskKey)) {
				holder.childProgress
						.setBackgroundResource(R.drawable.index_btn_pause_normal);
				if (video.getDownloadedSize() > 0) {
					// Percent is integer math: downloaded / (total / 100). For example, total 2000
					// and downloaded 500 gives 500 / 20 = 25. A total under 100 shows 0.
					holder.childProgress.setMainProgress(video.getTotalSize() < 100 ? 0
							: video.getDownloadedSize() / (video.getTotalSize() / 100));
				} else {
					holder.childProgress.setMainProgress(0);
				}
				// The label uses the same formula as the arc, so the two always agree.
				if (video.getDownloadedSize() > 0) {
					holder.childProgressText.setText((video.getTotalSize() < 100 ? 0
							: video.getDownloadedSize() / (video.getTotalSize() / 100))
							+ "%");
				} else {
					holder.childProgressText.setText("0%");
				}
			} else if (video.getStatus() == 0) {
				holder.childProgress
						.setBackgroundResource(R.drawable.index_btn_down_normal);
				holder.childProgressText.setText("");
			} else if (video.getStatus() == 1) {
				holder.childProgress
						.setBackgroundResource(R.drawable.index_btn_downloaded_normal);
				holder.childProgressText.setText("");
			} else if (video.getStatus() == 4) {
				holder.childProgress
						.setBackgroundResource(R.drawable.index_btn_pause_normal);
				// A paused row still shows its stored progress on the arc, but the label shows the
				// pause text instead of a percent.
				if (video.getDownloadedSize() > 0) {
					holder.childProgress.setMainProgress(video.getTotalSize() < 100 ? 0
							: video.getDownloadedSize() / (video.getTotalSize() / 100));
				} else {
					holder.childProgress.setMainProgress(0);
				}
				holder.childProgressText.setText("暂停");
			}
		}
		// A fresh listener is attached on every bind, so a recycled view acts on the row it now
		// shows.
		holder.childProgressLayout.setOnClickListener(new ChildClickListener(this, groupPosition, childPosition, video));
		return convertView;
	}

	/**
	 * Picks one action. An existing task is ended with no checks. Status 0 must pass the
	 * environment check, purchase status 1, the network check and checkPurchased before starting.
	 * Status 1 plays the video. Status 4 needs only the environment and network checks before
	 * resuming. Any other status does nothing. The caller redraws the list afterwards.
	 */
	final void handleChildClick(int groupPosition, int childPosition, VideoItem video) {
		DownloadTaskKey taskKey = new DownloadTaskKey(groupPosition,
				childPosition);
		// Read before branching, though only the start and resume paths use it.
		int videoQuality = AppSettings.getInstance().getVideoQuality();
		if (downloadManager.getTasks().contains(taskKey)) {
			downloadManager.onTaskFinished(taskKey, video);
		} else if (video.getStatus() == 0) {
			if (!DownloadChecker.checkDownloadEnvironment(context)) {
				return;
			}
			if (purchaseChecker.getPurchaseStatus(subjectId,
					PageExtra.getUserId()) != 1) {
				ToastUtil.show(context, "购买课程7天后才能下载");
				return;
			}
			if (!downloadManager.isNetworkReady()) {
				return;
			}
			if (!CourseDataManager.checkPurchased(subjectId,PageExtra.getUserId())) {
				return;
			}
			this.downloadManager.onTaskStart(taskKey, video,
					videoQuality);
		} else if (video.getStatus() == 1) {
			playVideo(video);
		} else if (video.getStatus() == 4) {
			if (!DownloadChecker.checkDownloadEnvironment(this.context)) {
				return;
			}
			if (!this.downloadManager.isNetworkReady()) {
				return;
			}
			downloadManager.onTaskResume(taskKey, video,
					videoQuality);
		}
	}

	/**
	 * The player opens only for a video whose free flag is "1" or a subject that passes
	 * checkPurchased; otherwise the click does nothing.
	 */
	private void playVideo(VideoItem video) {
		if ("1".equals(video.getFreeFlag())
				|| CourseDataManager.checkPurchased(this.subjectId, PageExtra.getUserId())) {
			Intent intent = new Intent(this.context, PlayController.class);
			Bundle bundle = new Bundle();
			bundle.putString("cwID", this.courseId);
			bundle.putString("cwareID", this.cwareId);
			bundle.putString("cwareName", this.cwareName);
			bundle.putString("cwareUrl", this.cwareUrl);
			bundle.putString("videoChapterID", video.getChapterId());
			bundle.putString("videoID", video.getVideoId());
			bundle.putString("subjectID", this.subjectId);
			// The whole chapter list goes into the bundle as a Serializable, so its contents must
			// be serializable for the activity launch to succeed.
			bundle.putSerializable("videoChapters", this.groups);
			intent.putExtras(bundle);
			this.context.startActivity(intent);
			Logger.info("DownloadVideoListAdapter",
					"打开播放器" + PlayController.class.getName());
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// The chapter is fetched before the view is prepared, so a bad position throws before any
		// inflation.
		VideoChapter chapter = groups.get(groupPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(
					R.layout.download_video_group_item, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.groupTitle = convertView
					.findViewById(R.id.groupTitleTextView);

			holder.groupArrowLeft = convertView
					.findViewById(R.id.groupImageViewLeft);
			holder.groupArrowRight = convertView
					.findViewById(R.id.groupImageViewRight);
			holder.downloadStatus = convertView
					.findViewById(R.id.downloadStatus);
			convertView.setTag(holder);
		}
		holder.groupTitle.setText(chapter.getTitle());

		// A collapsed group hides the left arrow and shows the bottom arrow image; an expanded
		// group shows the left arrow and the top arrow image.
		if (!isExpanded) {
			holder.groupArrowLeft.setVisibility(View.INVISIBLE);
			holder.groupArrowRight
					.setImageResource(R.drawable.btn_mycourse_sq_bottom);
		} else {
			holder.groupArrowLeft.setVisibility(View.VISIBLE);
			holder.groupArrowRight
					.setImageResource(R.drawable.btn_mycourse_sq_top);
		}

		if (getChildrenCount(groupPosition) > 0) {
			holder.groupTitle.setTextColor(this.colorEnabled);
		} else {
			holder.groupTitle.setTextColor(this.colorDisabled);
		}

		// The marker is reset to GONE first because the view may be recycled. It is shown when at
		// least one video has a status other than 0.
		holder.downloadStatus.setVisibility(View.GONE);
		int childrenCount = getChildrenCount(groupPosition);
		for (int i = 0; i < childrenCount; i++) {
			// getVideos is not null here, since a null list gives a count of 0 and the loop never
			// runs.
			if (chapter.getVideos().get(i).getStatus() != 0) {
				holder.downloadStatus.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Holds view lookups for both row layouts. A group view fills only the group fields and a
	 * child view only the child fields.
	 */
	class ViewHolder {
		public TextView groupTitle;
		public ImageView groupArrowLeft;
		public ImageView groupArrowRight;

		public ImageView downloadStatus;

		public TextView childTitle;
		public ImageView childSelectIcon;

		public RelativeLayout childProgressLayout;
		public CircleProgress childProgress;
		public TextView childProgressText;
		public TextView childNoVideoText;
	}


}
