/*
 * Downloads a URL into a file on a background thread and reports to a Handler: code 10001 carries
 * a whole percent, 10002 carries the file path on success, and 10003 marks failure. start picks
 * downloadFile, which resumes a partial file with a Range request, or downloadSimple, which
 * rewrites the file and stores the content length in ImSettings, where downloadFile later reads
 * it. configure sets filePath and resume before start. Both methods may replace url with a
 * redirect target.
 */
package app.net.http;

import android.os.Handler;
import android.os.Message;

import com.app.client.R;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.tools.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.StringUtils;
import app.image.FileUtils;
import app.bootstrap.store.ImSettings;

public class FileDownloader {
    public String url = null;
    public String filePath = null;
    public boolean resume = false;
    public Handler handler = null;

    public Thread downloadThread = null;

    public FileDownloader(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    /**
     * Failures also go through here, passing a string resource id in place of a percent, so the
     * receiver must tell them apart by status.
     */
    public final void notifyProgress(int status, int progress) {
        if (handler == null) {
            return;
        }
        Message m2 = new Message();
        m2.what = status;
        m2.obj = new Integer(progress);
        handler.sendMessage(m2);
    }

    public final void notifyResult(int status, Object msg) {
        if (handler == null) {
            return;
        }
        Message m2 = new Message();
        m2.what = status;
        m2.obj = msg;
        handler.sendMessage(m2);
    }

    /**
     * Only filePath and resume are stored; packageSize is accepted but never read.
     */
    public void configure(final String filePath, final boolean resume, final long packageSize) {
        this.filePath = filePath;
        this.resume = resume;
    }

	/**
	 * 支持断点续传的下载
	 */
	public final void downloadFile() {
		if (StringUtils.isEmpty(url)) {
			notifyProgress(10003, R.string.err_download_failed);
			return;
		}

		try {
			URL ref = new URL(url);
			HttpURLConnection conn = null;
			// A stored length of 1 or more skips the probe request, so the local file is compared
			// against the length saved by an earlier downloadSimple of this url.
			long conlength = ImSettings.getStoredLength(url);
			if (conlength < 1) {
				conn = (HttpURLConnection) ref.openConnection();
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
						|| conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					// Only one redirect hop is followed, and url itself is overwritten, so every
					// later request goes to the new address.
					url = conn.getHeaderField("Location"); // 如果发生重定向
					ref = new URL(url);
					conn = (HttpURLConnection) ref.openConnection();
					conn.setRequestProperty("Accept-Encoding", "identity");
				}
				// getContentLength is -1 when the length is unknown, which keeps conlength below 1
				// so later steps try again.
				conlength = conn.getContentLength();
				conn.disconnect();
				conn = null;
			}
			// This second connection carries the data; the Range header below must be set before
			// getResponseCode connects it.
			conn = (HttpURLConnection) ref.openConnection();

			RandomAccessFile downloadFile = new RandomAccessFile(filePath, "rw");
			if (downloadFile.length() > 0) { // 已存在下载文件
				// Example: an expected length of 5000 with a 5000-byte file reports success at
				// once; a 6000-byte file is deleted and reported as failed; a 3000-byte file asks
				// for bytes=3000-.
				if (downloadFile.length() == conlength) { // 文件已下载完毕
					notifyResult(10002, filePath); // 直接返回
					return;
				} else if (conlength > 0 && downloadFile.length() > conlength) { // 错误文件
					File errFile = new File(filePath);
					if (errFile.exists()) {
						errFile.delete(); // 如果文件已存在，删除文件
					}
					notifyProgress(10003, R.string.err_download_failed);
					return;
				}
				conn.setRequestProperty("Range", "bytes=" + downloadFile.length() + "-");
				// 设置下载文件的开始地址
			} else if (conlength <= 0) {
				conlength = conn.getContentLength(); // 获取文件的总大小
			}
			// Writing starts at the current end, so resumed bytes land after those already on
			// disk.
			downloadFile.seek(downloadFile.length());
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK || res == HttpURLConnection.HTTP_PARTIAL) {
				if (conlength <= 0) {
					conlength = conn.getContentLength(); // 再次获取文件总大小
				}
				// A 200 answer to a Range request carries the whole file, so it replaces the partial one.
				if (res == HttpURLConnection.HTTP_OK) {
					downloadFile.setLength(0);
				}
				InputStream responseStream = HttpClient.getResponseStream(conn);
				float progress = 0f;
				// total starts at the bytes already on disk, so the percent covers the whole file:
				// with 3000 of 5000 present, a first 1024-byte read gives 4024/5000, reported as
				// 80.
				long total = (downloadFile.length());
				byte[] buf = new byte[1024];
				int len = 0;
				int lastProgress = 0;
				while ((len = responseStream.read(buf)) != -1) {
					downloadFile.write(buf, 0, len);
					total += len;
					progress = total;
					progress = progress / conlength;
					int p = (int) (progress * 100.0);
					// A notice goes out only when the whole percent grows, not for every buffer
					// read.
					if (p > lastProgress) {
						lastProgress = p;
						notifyProgress(10001, p);
					}
				}
				responseStream.close();
				conn.disconnect();
			} else {
				notifyProgress(10003, R.string.err_download_failed);
				downloadFile.close();
				return;
			}
			downloadFile.close();
			notifyResult(10002, filePath);
		} catch (Exception e) {
			AppLogs.logException(e);
			notifyProgress(10003, R.string.err_download_failed); //下载失败，给出提示
			return;
		}
	}

	/**
	 * 一次性下载文件，不支持断点续传
	 */
	public boolean downloadSimple() {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
					|| urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				url = urlConnection.getHeaderField("Location"); // 如果发生重定向
				urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
			}
			InputStream responseStream = urlConnection.getInputStream();
			// total is -1 when the server sends no length; it is still stored and compared, and
			// the progress ratio is then negative, so no progress notices are sent.
			long total = urlConnection.getContentLength();
			ImSettings.setStoredLength(url, total);
			File dataFile = null;
			// With no filePath a new temp path becomes filePath, and that is the path the success
			// result returns.
			if (StringUtils.isEmpty(filePath)) {
				this.filePath = MediaManager.newTempMediaPath();
				dataFile = new File(filePath);
			} else {
				dataFile = new File(filePath);
				if (dataFile.exists()) {
					// With resume on, a file whose length equals the reported total counts as
					// finished; any other length is deleted and fetched again.
					if (resume) {
						if (dataFile.length() == total) { // 文件已下载完毕
							notifyResult(10002, filePath); // 直接返回
							return true;
						} else {
							dataFile.delete(); // 文件不完整，需要重新下载
						}
					} else {
						// 不检查文件情况，直接删除重新下载
						dataFile.delete();
					}
				}
			}
			if (FileUtils.ensureFileExists(dataFile, true)) {
				float progress = 0f;
				int len = 0;
				int downloaded = 0;
				int lastProgress = 0;
				// Opened in append mode, but an existing file was deleted above, so the data is
				// written into a fresh file.
				FileOutputStream fos = new FileOutputStream(filePath, true);
				byte[] buf = new byte[1024];
				while ((len = responseStream.read(buf)) != -1) {
					fos.write(buf, 0, len);
					downloaded += len;
					progress = downloaded;
					// Example: 2048 of 8192 bytes gives 0.25, reported as 25.
					progress = progress / total;
					int p = (int) (progress * 100.0);
					if (p > lastProgress) {
						lastProgress = p;
						notifyProgress(10001, p);
					}
				}
				responseStream.close();
				fos.close();
				notifyResult(10002, filePath);
				return true;
			}
		} catch (Exception e) {
		}
        // Every exception, and a failed ensureFileExists, ends here with a failure result and no
        // progress code.
        notifyResult(10003, null);
        return false;
    }

	public void start() {
		// Each call starts a new thread, and the field keeps only the latest one.
		downloadThread = new Thread() {
			@Override
			public void run() {
				if (FileUtils.supportsResume(filePath)) {
					// 支持断点续传
					downloadFile();
				} else {
					// 不支持断点续传
					downloadSimple();
				}
			}
		};
		downloadThread.start();
	}
}
