/*
 * Checks the address that CwareDownloader.resolveUrl chooses for url types 1 and 2, against the
 * shared BaseConfig properties, where downloadhost and urlsource steer the result.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdera.chinaacc.mobileClass.pad.app.data.CourseDataManager;
import com.obdera.frame.config.BaseConfig;
import com.obdera.frame.cwarepackage.Cware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ResolveUrlTest {

	@Test
	public void choosesFirstSecondOrFallbackAddress() {
		Properties config = BaseConfig.getInstance().getConfig();
		String host = config.getProperty("downloadhost");
		CwareDownloader downloader = new CwareDownloader(RuntimeEnvironment.getApplication(), "u1", "w1", "v1",
				new CourseDataManager(RuntimeEnvironment.getApplication()));
		Cware cware = new Cware();
		// For type 1 with neither a path code nor a URL, the result is null. A path code gives
		// host + "/" + code. A first URL, once set, wins over the path code.
		assertNull(downloader.resolveUrl(cware, 1));
		cware.setFirstPathCode("first.mp4");
		assertEquals(host + "/first.mp4", downloader.resolveUrl(cware, 1));
		cware.setFirstUrl("http://first/");
		assertEquals("http://first/", downloader.resolveUrl(cware, 1));

		// Type 2 with urlsource "0" takes the second URL.
		config.setProperty("urlsource", "0");
		cware.setSecondUrl("http://second/");
		cware.setFallbackUrl("http://fallback/");
		assertEquals("http://second/", downloader.resolveUrl(cware, 2));
		// With urlsource "1" the fallback URL wins. Without it, host plus the fallback path code
		// is used, and with neither, the second URL.
		config.setProperty("urlsource", "1");
		assertEquals("http://fallback/", downloader.resolveUrl(cware, 2));
		cware.setFallbackUrl(null);
		cware.setFallbackPathCode("fallback.mp4");
		assertEquals(host + "/fallback.mp4", downloader.resolveUrl(cware, 2));
		cware.setFallbackPathCode(null);
		assertEquals("http://second/", downloader.resolveUrl(cware, 2));
		// Restores "0" because the properties are shared with later tests.
		config.setProperty("urlsource", "0");
	}
}
