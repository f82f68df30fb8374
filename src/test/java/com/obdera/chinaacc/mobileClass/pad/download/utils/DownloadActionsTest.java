/*
 * Drives the selection controls of the download screen: rows are picked with item clicks, then the
 * download, cancel and remove buttons act on the picked set. select, selectIcon and press give the
 * tests a row click, the resource id of a row's select icon and a button click. Each test checks
 * row statuses, the DownloadRegistry queue and that selectedKeys is emptied after the action. The
 * last test instead taps a downloaded row and follows the player intent it starts.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadRegistry;
import com.obdera.chinaacc.mobileClass.pad.player.ui.PlayController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class DownloadActionsTest extends AppTestBase {

	/**
	 * Expanding first puts the child in the flat list, so getFlatListPosition gives a position the
	 * click can reach. The click passes no view and id 0.
	 */
	static void select(DownloadUI ui, int group, int child) {
		ui.expandableListView.expandGroup(group);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		ui.expandableListView.performItemClick(null, ui.expandableListView.getFlatListPosition(packed), 0);
	}

	/**
	 * Builds a fresh row view and returns the resource id its select icon drawable was created
	 * from, for comparing with R.drawable values.
	 */
	static int selectIcon(DownloadUI ui, int group, int child) {
		ImageView icon = (ImageView) DownloadScreenTest.rowView(ui, group, child).findViewById(R.id.childImageViewLeft);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static void press(DownloadUI ui, int buttonId) {
		ui.findViewById(buttonId).performClick();
	}

	@Test
	public void tappingRowsTogglesTheSelectionAndTheButtons() {
		DownloadUI ui = openScreen("c1", 0);
		assertFalse(ui.findViewById(R.id.downloadSelected).isEnabled());
		// Selection keys take the form group-child, so row (0,1) is stored as 0-1.
		select(ui, 0, 1);
		assertTrue(ui.selectedKeys.contains("0-1"));
		assertEquals(R.drawable.download_select_btn_highlight, selectIcon(ui, 0, 1));
		assertEquals(R.drawable.download_select_btn_normal, selectIcon(ui, 0, 0));
		assertTrue(ui.findViewById(R.id.removeSelected).isEnabled());
		assertEquals("已选 1 个", ((TextView) ui.findViewById(R.id.selectionText)).getText().toString());
		// Clicking the same row again deselects it, and with nothing selected the action buttons
		// are disabled again.
		select(ui, 0, 1);
		assertTrue(ui.selectedKeys.isEmpty());
		assertFalse(ui.findViewById(R.id.cancelSelected).isEnabled());
	}

	@Test
	public void downloadSelectedStartsNewAndResumesPausedRows() {
		purchase("u1", "s1", 1);
		DownloadUI ui = openScreen("c1", 1);
		select(ui, 0, 0);
		select(ui, 0, 1);
		select(ui, 1, 0);
		press(ui, R.id.downloadSelected);
		assertEquals(3, row(ui, 0, 0).getStatus());
		// Row (0,1) is already at status 1 and is left as it is.
		assertEquals(1, row(ui, 0, 1).getStatus());
		assertEquals(3, row(ui, 1, 0).getStatus());
		// Only the two rows moved to status 3 enter the queue, hence size 2.
		assertEquals(2, DownloadRegistry.getTaskQueue().size());
		assertTrue(ui.selectedKeys.isEmpty());
	}

	@Test
	public void cancelSelectedStopsTheRunningTask() {
		purchase("u1", "s1", 1);
		DownloadUI ui = openScreen("c1", 0);
		// The tap queues the task. No service is run in this test, so the cancel acts on the
		// queued task alone.
		DownloadJobTest.tap(ui, 0, 0);
		select(ui, 0, 0);
		press(ui, R.id.cancelSelected);
		// Cancelling is expected to give status 4 and to remove the key from both the screen's
		// tasks and the registry queue.
		assertEquals(4, row(ui, 0, 0).getStatus());
		assertFalse(ui.downloader.getTasks().contains(new DownloadTaskKey(0, 0)));
		assertTrue(DownloadRegistry.getTaskQueue().isEmpty());
	}

	@Test
	public void removeSelectedDeletesTheFilesAndTheRecord() throws Exception {
		// Points the record of v2, the video of row (0,1), at a temp folder holding a
		// videofile.dat, so the removal has files to delete.
		File dir = tmp.newFolder("v2");
		new File(dir, "videofile.dat").createNewFile();
		db().execSQL("update download_records set local_path=? where video_id=?", new Object[] { dir.getPath(), "v2" });
		DownloadUI ui = openScreen("c1", 0);
		select(ui, 0, 1);
		press(ui, R.id.removeSelected);
		assertFalse(dir.exists());
		assertEquals(0, row(ui, 0, 1).getStatus());
		assertEquals("", row(ui, 0, 1).getLocalPath());
		// storedState gives -2 only when u1 has no record for the video, so the record itself is
		// expected to be deleted, not just reset.
		assertEquals(-2, DownloadJobTest.storedState("v2"));
		assertTrue(ui.selectedKeys.isEmpty());
	}

	@Test
	public void downloadedRowPlaysOnlyWhenFreeOrPurchased() {
		DownloadUI ui = openScreen("c1", 0);
		// Row (0,1) is already downloaded, but with no purchase call yet the tap is expected to
		// start no activity.
		DownloadJobTest.tap(ui, 0, 1);
		assertNull(shadowOf(ui).getNextStartedActivity());

		// A purchase with last argument 0 is enough for playing here. DownloadJobTest shows that
		// the same purchase is refused for downloading.
		purchase("u1", "s1", 0);
		DownloadJobTest.tap(ui, 0, 1);
		Intent play = shadowOf(ui).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// Builds the player from the captured intent, so the test checks what the intent carries
		// and not only its target class.
		PlayController player = Robolectric.buildActivity(PlayController.class, play).setup().get();
		View content = player.findViewById(android.R.id.content);
		assertEquals("Lesson 1.2 Double entry",
				((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
	}
}
