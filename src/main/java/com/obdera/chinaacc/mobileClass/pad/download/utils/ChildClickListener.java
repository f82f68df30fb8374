/*
 * Click handler tied to one child row's progress area. It passes that row's group index, child
 * index and video to the adapter's handleChildClick, then redraws the whole list so the row shows
 * its new state.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.view.View;

import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;

class ChildClickListener implements View.OnClickListener {
	final DownloadVideoListAdapter adapter;
	private final int groupIndex;
	private final int childIndex;
	private final VideoItem video;

	ChildClickListener(DownloadVideoListAdapter adapter, int groupIndex, int childIndex,
					   VideoItem video) {
		this.adapter = adapter;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		this.video = video;
	}

	public void onClick(View view) {
		adapter.handleChildClick(groupIndex, childIndex, video);
		adapter.notifyDataSetChanged();
	}
}
