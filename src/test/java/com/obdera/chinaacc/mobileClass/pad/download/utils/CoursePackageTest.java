/*
 * Builds course package zip files and checks what unpacking them leaves on disk. zip writes any
 * list of entries, and coursePackage fills it with a config line, an encrypted video with its key
 * file, and encrypted XML and an image under a c1 folder. The first test serves such a package and
 * taps row (1,0), then lets the started service download and unpack it. The second test calls
 * CoursePackageUnzipper directly on three bad packages and expects each one to be refused. Both
 * tests expect the course folder beside videoDir("v3"), named after the course name in the config.
 */
package com.obdera.chinaacc.mobileClass.pad.download.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdera.chinaacc.mobileClass.pad.download.service.CoursePackageUnzipper;
import com.obdera.frame.cwarepackage.config.CwarePreference;
import com.obdera.lib.crypto.ContentCipher;
import com.obdera.lib.crypto.TextCipher;
import com.obdera.lib.util.StreamUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoursePackageTest extends AppTestBase {

	/**
	 * Plain video bytes, compared later with what decrypts from the unpacked videofile.dat under
	 * the user id.
	 */
	static final byte[] VIDEO = "course video bytes".getBytes(StandardCharsets.UTF_8);

	/** Entries as name and content pairs; a name ending in "/" is a folder, null content leaves it out. */
	static File zip(File file, Object... entries) throws Exception {
		// Makes the parent folders so a package can be written into a video folder that does not
		// exist yet, as the second test does.
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Reads entries two at a time, so an odd count fails with an index error on the last
			// name. Content must be a byte[] or a String; anything else fails the cast.
			for (int i = 0; i < entries.length; i += 2) {
				if (entries[i + 1] == null) {
					continue;
				}
				out.putNextEntry(new ZipEntry((String) entries[i]));
				Object content = entries[i + 1];
				// Strings are stored as UTF-8, and the empty string given for folder entries
				// writes no bytes.
				out.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** A package for cwid c1 whose video key is packageKey, with or without entries for its folders. */
	static File coursePackage(File file, String cwid, boolean folders) throws Exception {
		// The video is encrypted with data-key and stored as videofile.dat, and videofile.key
		// holds encryptText of package-key and data-key. The tests then either put package-key in
		// serverKeys for c1 (success) or store wrong-key for c1 (refusal).
		File dat = File.createTempFile("video", ".dat");
		ContentCipher.encryptToFile(new ByteArrayInputStream(VIDEO), dat, "data-key");
		// Only the config line uses cwid, and the entries always sit under c1/, so passing c2
		// gives a config naming c2 over c1 content. With folders false, both folder entries get
		// null content and are left out, so files must still unpack under folders that have no
		// entry of their own.
		return zip(file, "config.txt", "w1\t" + cwid + "\tAccounting Basics\n", "version.xml", "<version>1</version>",
				"videofile.key", ContentCipher.encryptText("package-key", "data-key"),
				"videofile.dat", new FileInputStream(dat).readAllBytes(), "c1/", folders ? "" : null,
				"c1/timepoint.xml", ContentCipher.encryptText("YOUR_XML_KEY", "<timepoints/>"),
				"c1/paper.xml", ContentCipher.encryptText("YOUR_XML_KEY", "<paper><img src=\"img/a.png\"/></paper>"),
				"c1/img/", folders ? "" : null, "c1/img/a.png", "png");
	}

	static String read(File f) throws Exception {
		return StreamUtil.readString(new FileInputStream(f));
	}

	@Test
	public void downloadedPackageIsUnpackedForThePlayer() throws Exception {
		purchase("u1", "s1", 1);
		// Drops any stored record for v3, the video of row (1,0), before that row is tapped.
		db().execSQL("delete from download_records where video_id=?", new Object[] { "v3" });
		serverKeys.setProperty("c1", "package-key");
		coursePackage(new File(served, "pkg.zip"), "c1", false);
		DownloadUI ui = openScreen("c1", 1);
		DownloadJobTest.tap(ui, 1, 0);
		runStartedService();
		// The checks below run right after the row reaches status 1, so the unpacking must be
		// finished by then.
		await(() -> row(ui, 1, 0).getStatus() == 1);

		// The course folder sits beside v3's folder and is named from the config's course name,
		// with the space written as +.
		File course = new File(DownloadJobTest.videoDir("v3").getParentFile(), "Accounting+Basics");
		assertEquals("<timepoints/>", read(new File(course, "timepoint.xml")));
		// The img src is expected rewritten to the absolute path in the course folder, and
		// paper.xml re-encrypted with TextCipher under u1. timepoint.xml, by contrast, is expected
		// as plain text.
		assertEquals("<paper><img src=\"" + course + "/img/a.png\"/></paper>",
				TextCipher.decrypt(read(new File(course, "paper.xml")), "u1"));
		// The video is expected re-encrypted under u1, the c1 folder flattened into the course
		// folder, and the key file and zip gone.
		assertArrayEquals(VIDEO, DownloadJobTest.decrypted(new File(course, "videofile.dat"), "u1"));
		assertTrue(new File(course, "img/a.png").exists());
		assertFalse(new File(course, "c1").exists());
		assertFalse(new File(course, "videofile.key").exists());
		assertFalse(new File(DownloadJobTest.videoDir("v3"), "pkg.zip").exists());
		// The key name joins cwareId w1 with the course folder name.
		assertEquals("u1", CwarePreference.getInstance().getKey("w1Accounting+Basics"));
	}

	@Test
	public void refusesWrongKeyEscapingEntryAndUnknownCwid() throws Exception {
		File dir = DownloadJobTest.videoDir("v3");
		File course = new File(dir.getParentFile(), "Accounting+Basics");
		// Only a wrong key is stored for c1 here. This test sets no serverKeys entry and uses no
		// purchase or screen.
		CwarePreference.getInstance().putKey("c1", "wrong-key");
		// This package includes its folder entries, so it covers the other zip layout.
		File wrongKey = coursePackage(new File(dir, "pkg.zip"), "c1", true);
		assertFalse(CoursePackageUnzipper.unzipCoursePackage(wrongKey.getPath(), "w1", "u1"));
		// After the refusal the zip is expected to remain, and the entries already extracted to
		// stay in the course folder unflattened.
		assertTrue(wrongKey.exists());
		assertTrue(new File(course, "c1/paper.xml").exists());
		assertTrue(new File(course, "videofile.key").exists());

		// Resolved against the course folder, ../x would land at dir.getParentFile()/x, which is
		// exactly the path checked below.
		File escaping = zip(new File(dir, "escape.zip"), "config.txt", "w1\tc1\tAccounting Basics\n", "../x", "x");
		assertFalse(CoursePackageUnzipper.unzipCoursePackage(escaping.getPath(), "w1", "u1"));
		assertFalse(new File(dir.getParentFile(), "x").exists());

		// The config names cwid c2, for which this test stores no key, while the content still
		// sits under c1/.
		File otherCwid = coursePackage(new File(dir, "other.zip"), "c2", true);
		assertFalse(CoursePackageUnzipper.unzipCoursePackage(otherCwid.getPath(), "w1", "u1"));
	}
}
