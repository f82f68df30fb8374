/*
 * Robolectric tests of DownloadTask covering three cases: resuming a partial file, reporting a
 * stalled download, and the outcome when the encryption step fails. Each test's handler records
 * message codes in sent on the main looper. Each test idles that looper so posted messages reach
 * the list before the assertions.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.download.entity.DownloadTaskKey;
import com.obdera.lib.crypto.ContentCipher;

import courseserver.CourseServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final List<Integer> sent = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			sent.add(msg.what);
		}
	};

	/**
	 * Builds a task for row (0, 0), cware "w1", video "v1" and file "v1.mp4", with pass key "u1"
	 * and a real CourseDataManager as the callback.
	 */
	DownloadTask task(String url, File dir, int size) {
		return new DownloadTask(new DownloadTaskKey(0, 0), "w1", "v1", url, dir, "v1.mp4", size, handler,
				RuntimeEnvironment.getApplication(), "u1", new CourseDataManager(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void resumesWithRangeAndTakesTheSizeFromTheResponse() throws Exception {
		File served = tmp.newFolder("served");
		byte[] video = new byte[50000];
		Arrays.fill(video, (byte) 'v');
		Files.write(new File(served, "v1.mp4").toPath(), video);
		File dir = tmp.newFolder("save");
		byte[] part = new byte[1000];
		Arrays.fill(part, (byte) 'p');
		// Leaves 1000 bytes of 'p' under the target name, so the task resumes from byte 1000.
		Files.write(new File(dir, "v1.mp4").toPath(), part);
		CourseServer server = new CourseServer(served, new Properties(), 0);
		server.start();
		try {
			// A size of 0 makes the task take the size from the response, 50000 bytes.
			DownloadTask task = task(server.baseUrl() + "/v1.mp4", dir, 0);
			task.download();
			assertEquals(50000, task.getFileSize());
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(sent.contains(8));
			// The expected content is 1000 'p' bytes followed by 49000 'v' bytes: the part kept
			// plus the rest fetched.
			byte[] expected = video.clone();
			System.arraycopy(part, 0, expected, 0, part.length);
			// The finished file is videofile.dat in the save folder, decrypted here with the pass
			// key "u1".
			try (InputStream in = ContentCipher.openDecrypted(new FileInputStream(new File(dir, "videofile.dat")), "u1")) {
				assertArrayEquals(expected, in.readAllBytes());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void reportsStuckAfterFiftyPostsWithoutProgress() throws Exception {
		// The initializer block presets the protected progress fields, so every step sees 40 of
		// 100 bytes with no change.
		DownloadTask task = new DownloadTask(new DownloadTaskKey(0, 0), "w1", "v1", "http://unused/v1.mp4",
				tmp.getRoot(), "v1.mp4", 100, handler, RuntimeEnvironment.getApplication(), "u1", null) {
			{
				percent = 40;
				downloadedSize = 40;
			}
		};
		// After 51 steps, the stuck code -1 must be the last message and must not appear earlier.
		for (int i = 0; i < 51; i++) {
			task.processDownload();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Integer.valueOf(-1), sent.get(sent.size() - 1));
		assertFalse(sent.subList(0, sent.size() - 1).contains(-1));
	}

	@Test
	public void keepsTheRawFileAndReportsFailureWhenEncryptionFails() throws Exception {
		final File raw = tmp.newFile("v1.mp4");
		Files.write(raw.toPath(), new byte[100]);
		// In this test a null pass key is what makes encryption fail.
		DownloadTask task = new DownloadTask(new DownloadTaskKey(0, 0), "w1", "v1", "http://unused/v1.mp4",
				tmp.getRoot(), "v1.mp4", 100, handler, RuntimeEnvironment.getApplication(), null, null) {
			{
				// Presets a full 100-byte raw file as the downloaded file, so the step reaches
				// encryption.
				downloadFile = raw;
				downloadedSize = 100;
			}
		};
		task.processDownload();
		shadowOf(Looper.getMainLooper()).idle();
		// The failure is reported as 7 with no 8, and the raw file stays on disk.
		assertTrue(sent.contains(7));
		assertFalse(sent.contains(8));
		assertTrue(raw.exists());
	}
}
