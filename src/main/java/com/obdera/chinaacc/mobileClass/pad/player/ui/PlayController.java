/*
 * Shows the title of the video whose id matches the "videoID" extra in a lone TextView, searching
 * every chapter in the "videoChapters" extra.
 */
package com.obdera.chinaacc.mobileClass.pad.player.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoChapter;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;

import java.util.ArrayList;

/**
 * Stand-in for the video player, which is not part of this code: it shows the title of the video
 * named by "videoID" in "videoChapters".
 */
public class PlayController extends Activity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		String videoId = getIntent().getStringExtra("videoID");
		// The extra must hold an ArrayList of VideoChapter.
		for (VideoChapter chapter : (ArrayList<VideoChapter>) getIntent().getSerializableExtra("videoChapters")) {
			for (VideoItem video : chapter.getVideos()) {
				// There is no break, so when ids repeat the last match wins; with no match the
				// text stays empty.
				if (video.getVideoId().equals(videoId)) {
					title.setText(video.getTitle());
				}
			}
		}
		setContentView(title);
	}
}
