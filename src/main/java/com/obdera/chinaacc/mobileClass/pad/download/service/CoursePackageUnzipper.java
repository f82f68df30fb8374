/*
 * Turns a downloaded course zip into an installed courseware folder. unzipCoursePackage parses the
 * configs inside the zip and keeps the one whose cwid matches the database row for the given
 * courseware id. unzipAndProcess then extracts into a folder named from the encoded courseware
 * name, copies the img folder up, decrypts timepoint.xml, and converts paper.xml and encrypts it
 * again with the pass key. It also re-encrypts the video with a key taken from preferences or
 * fetched from the server. Only when the video step succeeds is the pass key stored and the zip
 * and leftover files removed. Failures are logged and returned as false rather than thrown.
 */
package com.obdera.chinaacc.mobileClass.pad.download.service;

import android.database.Cursor;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.cwarepackage.config.CwareConfig;
import com.obdera.frame.cwarepackage.config.CwareConfigParser;
import com.obdera.frame.cwarepackage.config.CwarePreference;
import com.obdera.frame.db.DatabaseManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperConverter;
import com.obdera.lib.crypto.ContentCipher;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.crypto.TextCipher;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StreamUtil;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包下载解压工具
 *
 */
public class CoursePackageUnzipper {

	/***
	 * 解压课程压缩包
	 * 
	 * @param zipPath
	 *            压缩包路径
	 * @param cwareID
	 *            课件ID
	 * @param passKey
	 *            解密密码
	 * @return boolean
	 */
	public static boolean unzipCoursePackage(String zipPath, String cwareID, String passKey) {
		boolean succ = false;
		// An empty path returns false before the zip is parsed.
		if (StringUtil.isEmpty(zipPath)) {
			Logger.error("ZipActivateUtil", "压缩包路径为空!");
			return succ;
		}
		// 获取课件包中的config列表
		List<CwareConfig> configs = CwareConfigParser.parse(zipPath);
		// A null config list, an empty one or one with no match leaves the result false. The
		// result is logged only when parsing returned a list.
		if (configs != null) {
			int configSize = configs.size();
			if (configSize > 0) {
				Logger.info("ZipActivateUtil", "Config数量为" + configSize);
				// 根据cwareid，找到对应的对象
				CwareConfig cwareConfig = findConfig(configs, cwareID);
				if (cwareConfig != null) {
					// 取出zip压缩包所在文件夹
					String zipDir = zipPath.substring(0, zipPath.lastIndexOf("/"));
					// 所在文件夹的上一级作为解压目录
					String unzipDir = zipDir.substring(0, zipDir.lastIndexOf("/"));
					succ = unzipAndProcess(cwareConfig, unzipDir, zipPath, passKey);
				}
			}
			Logger.info("ZipActivateUtil", "解压课件包的结果为" + succ);
		}
		return succ;
	}

	/***
	 * 将课程压缩包解压
	 * 
	 * @param cwareConfig
	 *            课件包的config
	 * @param unzipDir
	 *            解压位置
	 * @param zipPath
	 *            压缩包路径
	 * @param passKey
	 *            解密密码字符串
	 * @return boolean
	 */
	public static boolean unzipAndProcess(CwareConfig cwareConfig, String unzipDir, String zipPath,
			String passKey) {

		boolean flag = false;
		// 创建用户保存课件的路径
		String cwareSaveDir = unzipDir + File.separator + StringUtil.encode(cwareConfig.getCwareName());

		// 存放文件的文件夹的路径
		String fileDir = cwareSaveDir + File.separator + cwareConfig.getCwid();

		// 准备课件保存目录
		FileUtil.prepareDir(cwareSaveDir);
		try {
			// Extraction has to come before the img copy and the reads from fileDir. A missing
			// timepoint.xml or paper.xml throws FileNotFoundException, which is caught below and
			// gives false.
			extractZip(cwareSaveDir, zipPath);
			moveImageFolder(cwareSaveDir, cwareConfig.getCwid());

			// 解密时间点
			File timepoint = new File(fileDir, "timepoint.xml");
			String timepointText = StreamUtil.readString(new FileInputStream(timepoint));
			String timepointContent = TextCipher.decrypt(timepointText, "YOUR_XML_KEY");
			// The decrypted timepoint.xml is written into cwareSaveDir, one level above fileDir,
			// using the platform default charset.
			FileOutputStream out = new FileOutputStream(cwareSaveDir + File.separator + "timepoint.xml");
			out.write(timepointContent.getBytes());
			out.close();

			// 解密paper.xml
			File paper = new File(fileDir, "paper.xml");
			String paperText = StreamUtil.readString(new FileInputStream(paper));
			String paperContent = TextCipher.decrypt(paperText, "YOUR_XML_KEY");
			// paper.xml is decrypted, converted against cwareSaveDir and encrypted again with
			// passKey, so the saved copy needs passKey to be read.
			String convertedPaper = PaperConverter.convert(paperContent, cwareSaveDir);
			paperContent = ContentCipher.encryptText(passKey, convertedPaper);
			out = new FileOutputStream(cwareSaveDir + File.separator + "paper.xml");
			out.write(paperContent.getBytes());
			out.close();

			// 解密videofile.key
			String cwareId = cwareConfig.getCwareId();
			String cwid = cwareConfig.getCwid();

			// Only the video step decides the result. On failure the pass key is not stored and
			// the zip and extracted folders are left in place.
			boolean succ = decryptVideoFile(cwid, cwareSaveDir, passKey);
			if (succ) {
				// 保存课件的密码
				CwarePreference.getInstance().putKey(cwareId + StringUtil.encode(cwareConfig.getCwareName()), passKey);
				flag = true;
				cleanupDirectories(zipPath, cwareSaveDir);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ZipActivateUtil", "解压并处理课件包异常" + e.toString());
		}
		return flag;
	}

	/**
	 * 清理无用文件
	 * 
	 * @param zipPath
	 *            课件压缩包的路径
	 */
	private static void cleanupDirectories(String zipPath, String cwareSaveDir) {
		// 删除压缩包
		FileUtil.delete(zipPath);
		// 删除视频的key文件和version文件
		String videokey = cwareSaveDir + File.separator + "videofile.key";
		FileUtil.delete(videokey);
		String versionPath = cwareSaveDir + File.separator + "version.xml";
		FileUtil.delete(versionPath);
		// 清理课件包解压后图片外的所有文件夹
		for (File file : new File(cwareSaveDir).listFiles()) {
			if (file.isDirectory()) {
				if (!file.getName().equals("img")) {
					FileUtil.delete(file.getAbsolutePath());
				}
			}
		}

	}

	/***
	 * 解压课程压缩包
	 * 
	 * @param outPutPath
	 *            解压到那里
	 * @param zipPath
	 *            要解压的
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void extractZip(String outPutPath, String zipPath) throws IOException, FileNotFoundException {
		ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry e = zipInput.getNextEntry();

		while (e != null) {
			String name = e.getName();
			if (e.isDirectory()) {
				// Directory entry names end with '/', which is cut off. For example, "cw1/img/"
				// becomes "cw1/img".
				name = name.substring(0, name.length() - 1);
				File f = resolveEntryFile(outPutPath, name);
				// mkdir creates only the last level. Missing parents are created when a file entry
				// inside them arrives.
				f.mkdir();
			} else {
				// The parent folder is made here, as a zip need not hold entries for its folders.
				File f = resolveEntryFile(outPutPath, name);
				f.getParentFile().mkdirs();
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				int l = 0;
				byte[] buffer = new byte[1024];
				while ((l = zipInput.read(buffer)) != -1) {
					fos.write(buffer, 0, l);
					fos.flush();
				}
				fos.close();
			}
			e = zipInput.getNextEntry();
		}
		zipInput.close();
	}

	/***
	 * 获取压缩包条目在解压目录中的文件，条目必须位于解压目录之内
	 */
	private static File resolveEntryFile(String outPutPath, String name) throws IOException {
		// Both paths are canonicalised so that "..", "." and links are resolved before the
		// comparison. Example: base /d with entry "../e/f" resolves to /e/f, which neither equals
		// /d nor starts with /d/, so an IOException ends the whole extraction. Adding the
		// separator to the prefix stops /d2/f from passing for base /d.
		String basePath = new File(outPutPath).getCanonicalPath();
		File f = new File(outPutPath + File.separator + name);
		String targetPath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("压缩包条目超出解压目录: " + name);
		}
		return f;
	}

	/***
	 * 移动img文件夹到解压根目录
	 */
	private static void moveImageFolder(String cwareSaveDir, String cwareDirName) {
		// 存放文件的文件夹的路径
		String fileDir = cwareSaveDir + File.separator + cwareDirName;

		FileOutputStream out = null;
		try {
			// Only a direct child named img is copied, file by file, into cwareSaveDir/img,
			// replacing files with the same name. Errors are logged and not rethrown, so
			// unzipAndProcess carries on.
			for (File sub : new File(fileDir).listFiles()) {
				String to = cwareSaveDir;
				if (sub.isDirectory() && sub.getName().equals("img")) {
					to = to + File.separator + sub.getName();
					new File(to).mkdir();
					for (File img : sub.listFiles()) {
						File f = new File(to + File.separator + img.getName());
						f.createNewFile();
						out = new FileOutputStream(f);
						FileInputStream inImage = new FileInputStream(img);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inImage.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							out.flush();
						}
						inImage.close();
						out.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.error("ZipActivateUtil", "移动img文件夹异常" + e.toString());
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/***
	 * 找到符合的config
	 * 
	 * @param cwareConfigs
	 *            已解析的config列表
	 * @param cwareId
	 *            课件ID
	 * @return
	 */
	private static CwareConfig findConfig(List<CwareConfig> cwareConfigs,
			String cwareId) {
		CwareConfig cwareConfig = null;
		if (cwareConfigs != null) {
			if (StringUtil.isNotEmpty(cwareId)) {
				// The match uses the cwid from the C_CWARE table, not cwareId itself, and compares
				// trimmed strings. The result is null for an empty id, a missing database row or
				// no match.
				String cwid = lookupCwid(cwareId);
				if (StringUtil.isNotEmpty(cwid)) {
					int size = cwareConfigs.size();
					for (int i = 0; i < size; i++) {
						cwareConfig = cwareConfigs.get(i);
						if (cwid.trim().equals(cwareConfig.getCwid().trim())) {
							break;
						}
						// Resetting to null makes a loop that ends without a match return null
						// instead of the last config.
						cwareConfig = null;
					}
				}
			}
		}

		return cwareConfig;
	}

	/***
	 * 从DB中找到cwid对象
	 * 
	 * @param cwareId
	 *            课件ID
	 * @return 找到的cwid
	 */
	private static String lookupCwid(String cwareId) {
		String cwid = "";
		try {
			Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery("select cwid from C_CWARE where cwareid=?", new String[] { cwareId });
			// Only the first row is read. No row, or a query error, gives "", which findConfig
			// treats as no match.
			cwid = cursor.moveToNext() ? cursor.getString(0) : "";
			cursor.close();
		} catch (Exception e1) {
			Logger.error("ZipActivateUtil", "从db获取cwid异常" + e1.getMessage());
		}

		return cwid;

	}

	/***
	 * 解密videofile.key
	 * 
	 * @param cwid
	 *            课件的cwid
	 * @param saveDir
	 *            文件保存路径
	 * @param passKey
	 *            解密密码
	 * @return 是否解密成功
	 */
	private static boolean decryptVideoFile(String cwid, String saveDir, String passKey) {
		// A key stored in CwarePreference is used first; otherwise the key is fetched from the
		// cwareapi server.
		boolean flag = false;
		// An empty cwid or directory returns false without any network call.
		if (StringUtil.isEmpty(cwid) || StringUtil.isEmpty(saveDir)) {
			return false;
		}
		// A key stored in preferences under the cwid comes first. A key fetched from the server is
		// not stored here.
		String key = CwarePreference.getInstance().getKey(cwid);
		if (StringUtil.isEmpty(key)) {
			// 获取key的服务器地址
			String url = AppConfig.getInstance().getProperties().getProperty("cwareapi");
			// 得到Mkey
			String mkey = HashUtil.hash(cwid + "YOUR_KEY_SALT");
			// 构造含参数的key地址
			url = url + "/Course/getCwareKey" + "?cwId=" + cwid + "&Mkey=" + mkey;
			String result = "";
			try {
				URL urlObj = new URL(url);
				// 打开连接
				URLConnection urlConnection = urlObj.openConnection();
				// Only the connect timeout is set. The whole response body is taken as the key, so
				// an empty body leaves the key empty and the result false.
				urlConnection.setConnectTimeout(5000);
				InputStream ins = urlConnection.getInputStream();
				if (ins == null) {
					return false;
				} else {
					result = StreamUtil.readString(ins);
				}
			} catch (Exception e) {
				Logger.error("ZipActivateUtil", "获取解密key失败" + e.toString());
				e.printStackTrace();
				return false;
			}
			key = result;
		}
		if (StringUtil.isNotEmpty(key)) {
			File videoKey = new File(saveDir, "videofile.key");
			File videoFile = new File(saveDir, "videofile.dat");
			// The result is whatever reencryptVideo returns for videofile.key and videofile.dat in
			// saveDir.
			flag = ContentCipher.reencryptVideo(videoKey, videoFile, key, passKey);
		}

		return flag;
	}

}
