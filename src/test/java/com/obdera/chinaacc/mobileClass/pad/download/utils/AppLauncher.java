/*
 * Opens DownloadUI in Robolectric on a landscape 1280 by 800 dp screen, for a course chosen by
 * system properties. It prints the empty message, or each chapter with its rows as shown, and then
 * draws the window to a PNG. The chapters come from a background load, so the test waits for the
 * adapter before reading groups.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.mobileClass.pad.R;
import com.obdera.chinaacc.mobileClass.pad.app.entity.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * The README's start command: DownloadUI, the launcher, in Robolectric, opened for a course from the
 * seed SQL file named by -Dseed. Prints each chapter and row as it shows and saves target/download-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// External storage is marked mounted before the screen builds, as AppTestBase.startApp
		// does.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestBase.seed(System.getProperty("seed"));
		// When -Duser, -Dsubject, -Dcourse or -Dcware is missing, u1, s1, c1 or w1 is used
		// instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadUI.class)
				.putExtra("userID", System.getProperty("user", "u1")).putExtra("subjectID", System.getProperty("subject", "s1"))
				.putExtra("cwID", System.getProperty("course", "c1")).putExtra("cwareID", System.getProperty("cware", "w1"));
		DownloadUI ui = Robolectric.buildActivity(DownloadUI.class, intent).setup().visible().get();
		// groups is not ready to read until the background load has installed the adapter.
		AppTestBase.await(() -> ui.adapter != null);
		if (ui.groups.isEmpty()) {
			System.out.println(((TextView) ui.findViewById(R.id.emptyText)).getText());
		}
		for (int g = 0; g < ui.groups.size(); g++) {
			System.out.println(ui.groups.get(g).getTitle() + (ui.expandableListView.isGroupExpanded(g) ? " (open)" : ""));
			for (int c = 0; c < ui.adapter.getChildrenCount(g); c++) {
				// The adapter builds each row directly, so rows of collapsed groups print too.
				View row = ui.adapter.getChildView(g, c, false, null, ui.expandableListView);
				VideoItem video = AppTestBase.row(ui, g, c);
				String shown = ((TextView) row.findViewById(R.id.download_progress_TextView)).getText().toString();
				// Type 3 prints 无视频. Otherwise the progress text is printed if there is any, or
				// else status 1 prints 已下载 and any other status prints 未下载. For example, type 0
				// with empty text and status 4 gives 未下载.
				String word = video.getType() == 3 ? "无视频" : shown.length() > 0 ? shown
						: video.getStatus() == 1 ? "已下载" : "未下载";
				System.out.println("  " + video.getTitle() + " | " + word);
			}
		}
		View screen = ui.getWindow().getDecorView();
		// Native graphics mode makes the drawn bitmap hold real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target folder must exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/download-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/download-screen.png");
	}
}
