/*
 * Runs whole downloads from a row tap to the stored record, using a file written into the served
 * folder as the content. A tap queues a task, runStartedService runs the service that was started,
 * and await waits for the row status to change. storedState reads u1's record, videoDir gives
 * where a video's files go, and decrypted reads back a file encrypted under the user id. The stop
 * test holds the transfer inside the progress callback so that a second tap lands mid-file, then
 * checks that resuming completes the same bytes.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadRegistry;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadService;
import com.obdera.frame.cwarepackage.config.CwarePreference;
import com.obdera.lib.crypto.ContentCipher;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class DownloadJobTest extends AppTestBase {

	/**
	 * Builds a new row view with no view to reuse and clicks its progress area, so each tap acts
	 * on the row's current state.
	 */
	static void tap(DownloadUI ui, int group, int child) {
		ui.adapter.getChildView(group, child, false, null, ui.expandableListView)
				.findViewById(R.id.download_progress_layout).performClick();
	}

	/**
	 * Random bytes seeded with the size, so a given size always yields the same content. The array
	 * is returned for comparing with what decrypts later.
	 */
	byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(new File(served, name).toPath(), data);
		return data;
	}

	static int storedState(String videoId) {
		Cursor c = db().rawQuery("select state from download_records where user_id='u1' and video_id=?",
				new String[] { videoId });
		// Gives -2 when u1 has no record for the video.
		int state = c.moveToFirst() ? c.getInt(0) : -2;
		c.close();
		return state;
	}

	static File videoDir(String videoId) {
		// The folder DownloadCheckerTest creates to pass the space check, followed by cwareId w1
		// and the video id.
		return new File(Environment.getExternalStorageDirectory(), "mobileclass/download/w1/" + videoId);
	}

	static byte[] decrypted(File file, String key) throws Exception {
		try (InputStream in = ContentCipher.openDecrypted(new FileInputStream(file), key)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void rowTapDownloadsEncryptsAndShowsTheRowDownloaded() throws Exception {
		purchase("u1", "s1", 1);
		byte[] video = serve("v1.mp4", 20000);
		DownloadUI ui = openScreen("c1", 0);
		tap(ui, 0, 0);
		assertTrue(ui.downloader.getTasks().contains(new DownloadTaskKey(0, 0)));
		// State 3 is stored by the tap alone, before any service runs.
		assertEquals(3, storedState("v1"));

		// Once the service brings the row to status 1, the task key is expected to be gone.
		runStartedService();
		await(() -> row(ui, 0, 0).getStatus() == 1);
		assertFalse(ui.downloader.getTasks().contains(new DownloadTaskKey(0, 0)));
		assertEquals(R.drawable.index_btn_downloaded_normal,
				DownloadScreenTest.stateIcon(DownloadScreenTest.rowView(ui, 0, 0)));
		// The downloaded v1.mp4 is expected to be replaced by videofile.dat encrypted under u1.
		// The key w1v1, cwareId plus video id, is expected to hold u1.
		assertArrayEquals(video, decrypted(new File(videoDir("v1"), "videofile.dat"), "u1"));
		assertFalse(new File(videoDir("v1"), "v1.mp4").exists());
		assertEquals("u1", CwarePreference.getInstance().getKey("w1v1"));
		assertEquals(1, storedState("v1"));
		// A newly opened screen also reads 1, so the status is not only held by the first screen.
		assertEquals(1, row(openScreen("c1", 0), 0, 0).getStatus());
	}

	@Test
	public void withoutPurchaseTheTapQueuesNothing() {
		// With last argument 0, the tap is refused with a toast, and neither the screen nor the
		// registry holds a task.
		purchase("u1", "s1", 0);
		DownloadUI ui = openScreen("c1", 0);
		tap(ui, 0, 0);
		assertEquals("购买课程7天后才能下载", ShadowToast.getTextOfLatestToast());
		assertTrue(ui.downloader.getTasks().isEmpty());
		assertTrue(DownloadRegistry.getTaskQueue().isEmpty());
	}

	@Test
	public void stopKeepsThePartAndResumeCompletesIt() throws Exception {
		purchase("u1", "s1", 1);
		// 300000 bytes take about 37 reads of FileDownloader's 8192-byte buffer, so stopping after
		// the first progress report leaves a part that is neither empty nor complete.
		byte[] video = serve("v1.mp4", 300000);
		DownloadUI ui = openScreen("c1", 0);
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);
		// The first reportProgress call blocks its thread until the test has tapped again. Later
		// calls, including those of the resumed run, return at once because started is already
		// zero.
		DownloadRegistry.setCallback(new CourseDataManager(app) {
			@Override
			public void reportProgress(String cwareId, String videoId, int percent) {
				if (started.getCount() > 0) {
					started.countDown();
					try {
						stopped.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
		tap(ui, 0, 0);
		ServiceController<DownloadService> first = runStartedService();
		// Once this wait returns, the transfer has begun and is held, so the next tap stops a
		// running download.
		started.await();
		tap(ui, 0, 0);
		stopped.countDown();
		// Releasing the held thread lets the stopped service stop itself.
		await(() -> shadowOf(first.get()).isStoppedBySelf());
		assertEquals(4, row(ui, 0, 0).getStatus());
		assertEquals(4, storedState("v1"));
		// The partial v1.mp4 is kept, and FileDownloader resumes from its length with a Range
		// header.
		long part = new File(videoDir("v1"), "v1.mp4").length();
		assertTrue(part > 0 && part < video.length);

		tap(ui, 0, 0);
		runStartedService();
		await(() -> row(ui, 0, 0).getStatus() == 1);
		// The whole decrypted content must match, so the resumed bytes must have been appended at
		// the right offset.
		assertArrayEquals(video, decrypted(new File(videoDir("v1"), "videofile.dat"), "u1"));
		assertEquals(1, storedState("v1"));
	}

	@Test
	public void networkLossStopsTheQueueAndStoresItPaused() throws Exception {
		purchase("u1", "s1", 1);
		DownloadUI ui = openScreen("c1", 1);
		tap(ui, 0, 0);
		tap(ui, 1, 0);
		// Row (1,0) is v3, and both taps are queued before the first started service intent is
		// taken below.
		assertEquals(2, DownloadRegistry.getTaskQueue().size());
		Intent started = shadowOf(app).getNextStartedService();
		// Only create() is run, not a start command, so the service is alive to receive the
		// broadcast while the queue still holds both tasks.
		ServiceController<DownloadService> service = org.robolectric.Robolectric
				.buildService(DownloadService.class, started).create();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and sending CONNECTIVITY_ACTION is expected to empty the
		// queue, store state 4 for both videos and stop the service.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(DownloadRegistry.getTaskQueue().isEmpty());
		assertEquals(4, storedState("v1"));
		assertEquals(4, storedState("v3"));
	}
}
