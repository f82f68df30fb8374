/*
 * Base class for screen tests. Before each test it resets external storage and the static
 * DownloadRegistry queue, starts a course server over a temporary folder, points the shared
 * settings at it and seeds the example course. Helpers open DownloadUI and wait for its background
 * load, read rows, write purchases, run the service that the screen started, and pump the main
 * looper until a condition holds. stopServer ends the server after each test.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadRegistry;
import com.obdera.chinaacc.mobileClass.pad.download.service.DownloadService;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.lib.util.FileUtil;

import courseserver.CourseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The example course in the app database, the course server on a free port, the settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	protected CourseServer server;
	protected File served;
	protected Properties serverKeys = new Properties();

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deletes everything under external storage, so no files from an earlier test remain.
		FileUtil.delete(Environment.getExternalStorageDirectory().getPath());
		// The registry is static, so its queue and current task carry over between tests unless
		// cleared here.
		DownloadRegistry.clearTasks();
		DownloadRegistry.setCurrentTask(null);
		served = tmp.newFolder("served");
		server = new CourseServer(served, serverKeys, 0);
		server.start();
		// BaseConfig is a shared singleton, so each setting is reset here instead of relying on
		// what the previous test left.
		Properties config = BaseConfig.getInstance().getConfig();
		config.setProperty("cwareapi", server.baseUrl());
		config.setProperty("downloadhost", server.baseUrl());
		config.setProperty("urlsource", "0");
		config.setProperty("wifionly", "false");
		// "false" makes AppSettings.isCellularBlocked return false.
		config.setProperty("cellularblocked", "false");
		seed("examples/course.sql");
	}

	/** Opens the app database and runs a seed SQL file on it. */
	static void seed(String path) throws Exception {
		// Building the data manager first opens the database that db() returns.
		new CourseDataManager(RuntimeEnvironment.getApplication());
		// Statements are split at every ';', so the file must not hold ';' inside a string
		// literal. The path is relative to the working directory.
		for (String sql : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).split(";")) {
			// Skips blank pieces, such as the one after the final ';'.
			if (sql.trim().length() > 0) {
				db().execSQL(sql);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static SQLiteDatabase db() {
		return DatabaseManager.getInstance().getDatabase();
	}

	protected static void purchase(String user, String subject, int status) {
		// The values are positional, so the purchases table's columns must be in user, subject,
		// status order.
		db().execSQL("insert or replace into purchases values (?, ?, ?)", new Object[] { user, subject, status });
	}

	/** The screen for course c1 of user u1, subject s1, its chapters loaded. */
	protected DownloadUI openScreen(String courseId, int selectedGroup) {
		// User u1, subject s1, cware w1 and video v1 are fixed, while courseId and selectedGroup
		// come from the caller.
		Intent intent = new Intent(app, DownloadUI.class).putExtra("userID", "u1").putExtra("subjectID", "s1")
				.putExtra("cwID", courseId).putExtra("cwareID", "w1").putExtra("cwareName", "Accounting Basics")
				.putExtra("videoID", "v1").putExtra("selectedGroup", selectedGroup);
		// setup() takes the activity through create, start and resume, so the background load of
		// onCreate is already running.
		final DownloadUI ui = Robolectric.buildActivity(DownloadUI.class, intent).setup().get();
		await(() -> ui.adapter != null);
		return ui;
	}

	protected static VideoItem row(DownloadUI ui, int group, int child) {
		return ui.groups.get(group).getVideos().get(child);
	}

	/** Runs the service that the screen started, as the system would. */
	protected ServiceController<DownloadService> runStartedService() {
		// Takes the next service intent that the screen asked to start, without starting it.
		Intent started = shadowOf(app).getNextStartedService();
		// create() registers the network receiver and startCommand starts the worker thread,
		// through onCreate and onStartCommand.
		return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
	}

	/** Lets the main looper run until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// Gives up after 10 seconds of wall time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper delivers posted messages and broadcasts before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Sleeps 20 ms between checks so background threads can make progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
