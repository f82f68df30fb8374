package com.obdera.frame.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's HTTP file downloader. download() resumes from the bytes already saved
 * (Range), takes the size from the response when none is given, writes and flushes each chunk and
 * calls processDownload after each one while running.
 */
public abstract class FileDownloader {

	protected Context context;
	protected String url;
	protected File saveDir;
	protected String saveDirPath;
	protected String saveFileName;
	protected int fileSize;
	protected String passKey;
	protected int progress;
	protected int percent;
	protected int downloadedSize;
	public volatile boolean cancelled;
	protected volatile boolean running;
	protected File downloadFile;
	private HttpURLConnection connection;

	public abstract void notifyStart();

	public abstract void processDownload() throws Exception;

	public int getFileSize() {
		return fileSize;
	}

	/** Ends the loop; with disconnect the connection is closed too. */
	public void finish(boolean disconnect) {
		running = false;
		if (disconnect && connection != null) {
			connection.disconnect();
		}
	}

	public void download() {
		running = true;
		downloadFile = new File(saveDir, saveFileName);
		long start = downloadFile.length();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			if (start > 0) {
				connection.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			if (fileSize <= 0) {
				fileSize = (int) (start + connection.getContentLengthLong());
			}
			downloadedSize = (int) start;
			notifyStart();
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(downloadFile, start > 0)) {
				byte[] buffer = new byte[8192];
				int n;
				while (running && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					out.flush();
					downloadedSize += n;
					percent = fileSize > 0 ? (int) (downloadedSize * 100L / fileSize) : 0;
					progress = percent;
					processDownload();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			finish(true);
		}
	}
}
