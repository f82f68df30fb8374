/*
 * Walks DownloadChecker.checkDownloadEnvironment through its refusals in the order it checks them:
 * storage card, free space, network, then the cellular setting. Each step clears the previous
 * cause so that the next refusal and its toast show. assertRefused checks both the false result
 * and the latest toast.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obdera.frame.config.BaseConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadCheckerTest extends AppTestBase {

	void assertRefused(String toast) {
		assertFalse(DownloadChecker.checkDownloadEnvironment(app));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A connected, available network of the given type, with subtype 0.
	 */
	static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void refusesWithoutCardSpaceNetworkOrAllowedCellular() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertRefused("请插入SD卡");
		// Mounted storage still fails the space check until the mobileclass/download folder is
		// created below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertRefused("SD卡存储空间不足");
		new File(Environment.getExternalStorageDirectory(), "mobileclass/download").mkdirs();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertRefused("请连接网络");
		// Cellular passes until cellularblocked is set.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		assertTrue(DownloadChecker.checkDownloadEnvironment(app));
		// Writes into the Properties object that BaseConfig caches and hands to every caller, so
		// later readers in the process see it too.
		BaseConfig.getInstance().getConfig().setProperty("cellularblocked", "true");
		assertRefused("请修改网络环境");
		// Wi-Fi passes even with cellularblocked set.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		assertTrue(DownloadChecker.checkDownloadEnvironment(app));
	}
}
