/*
 * Checks what the download screen shows for a course's chapters and rows without running any
 * download. stateIcon, progressText and rowView read a freshly built row view, so each check sees
 * the adapter's current data. The tests cover the group list and which group is expanded, the icon
 * and text for each row state, a progress broadcast for a tiny file, and a course with no
 * chapters.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;

import org.junit.Test;

public class DownloadScreenTest extends AppTestBase {

	/**
	 * Returns the resource id the background of the row's progress view was created from, for
	 * comparing with R.drawable values.
	 */
	static int stateIcon(View row) {
		return shadowOf(row.findViewById(R.id.download_progress).getBackground()).getCreatedFromResId();
	}

	static String progressText(View row) {
		return ((TextView) row.findViewById(R.id.download_progress_TextView)).getText().toString();
	}

	static View rowView(DownloadUI ui, int group, int child) {
		return ui.adapter.getChildView(group, child, false, null, ui.expandableListView);
	}

	@Test
	public void listsChaptersExpandsTheChosenOneAndShowsEachState() {
		// The second argument picks the group expanded on opening: with 1, only group 1 is
		// expanded.
		DownloadUI ui = openScreen("c1", 1);
		assertEquals(2, ui.adapter.getGroupCount());
		assertEquals("Chapter 2 Ledgers", ui.groups.get(1).getTitle());
		assertTrue(ui.expandableListView.isGroupExpanded(1));
		assertFalse(ui.expandableListView.isGroupExpanded(0));
		assertEquals(View.GONE, ui.findViewById(R.id.emptyText).getVisibility());

		View notDownloaded = rowView(ui, 0, 0);
		assertEquals("Lesson 1.1 What accounting is",
				((TextView) notDownloaded.findViewById(R.id.childTitleTextView)).getText().toString());
		assertEquals(R.drawable.index_btn_down_normal, stateIcon(notDownloaded));
		assertEquals(R.drawable.index_btn_downloaded_normal, stateIcon(rowView(ui, 0, 1)));
		// Row (1,0) is the paused row, and its text is expected to be the pause label rather than
		// a percentage.
		View paused = rowView(ui, 1, 0);
		assertEquals(R.drawable.index_btn_pause_normal, stateIcon(paused));
		assertEquals("暂停", progressText(paused));
	}

	@Test
	public void showsTheProgressOfAFileUnderOneHundredBytes() {
		purchase("u1", "s1", 1);
		DownloadUI ui = openScreen("c1", 0);
		DownloadJobTest.tap(ui, 0, 0);
		// Sends an update with cmd 5 for task (0,0) at 50 of 80 bytes. Idling the main looper then
		// delivers it before the check.
		ui.sendBroadcast(new Intent("com.obdera.frame.downloadUpdate").putExtra("cmd", 5)
				.putExtra("index", new DownloadTaskKey(0, 0)).putExtra("downloadSize", 50).putExtra("size", 80));
		shadowOf(Looper.getMainLooper()).idle();
		// 50 of 80 bytes would be 62%, yet for this size under 100 bytes the test expects 0%.
		assertEquals("0%", progressText(rowView(ui, 0, 0)));
		// A second tap stops the task, and the text goes back to the pause label.
		DownloadJobTest.tap(ui, 0, 0);
		assertEquals("暂停", progressText(rowView(ui, 0, 0)));
	}

	@Test
	public void showsNoVideosForACourseWithoutChapters() {
		// An unknown course id gives no groups and shows the empty text.
		DownloadUI ui = openScreen("no-such-course", 0);
		assertEquals(0, ui.adapter.getGroupCount());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.emptyText).getVisibility());
	}
}
