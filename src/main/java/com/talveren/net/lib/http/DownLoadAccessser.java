package com.talveren.net.lib.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of a file, with progress reports. The file is written to the parameter's temporary
 * path and, once complete, moved to its save path (an older file there is replaced). The class
 * name is spelled as its callers spell it.
 */
public class DownLoadAccessser {

	/** Told how far a download has come. */
	public interface OnProgressListener {

		/**
		 * @param progress bytes received so far
		 * @param total size of the file in bytes; always greater than 0 (no report is made while
		 *            the size is unknown)
		 */
		void onProgress(long progress, long total);
	}

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private OnProgressListener mOnProgressListener;
	private int mProgressInterval;
	private volatile boolean mStopped;
	private volatile HttpURLConnection mConnection;

	public DownLoadAccessser(Context context) {
	}

	/**
	 * @param listener told of the progress, on the downloading thread
	 * @param intervalMs least time between two reports, in ms; the end of the download is always
	 *            reported
	 */
	public void setOnProgressListener(OnProgressListener listener, int intervalMs) {
		mOnProgressListener = listener;
		mProgressInterval = Math.max(0, intervalMs);
	}

	/**
	 * Downloads {@code url}; blocks until done.
	 *
	 * @return {@link Boolean#TRUE} when the file is complete at the save path, {@link Boolean#FALSE}
	 *         on any failure or after {@link #stop()} (the temporary file is then removed)
	 */
	public Boolean execute(String url, DownloadParameter parameter) {
		if (url == null || parameter == null || parameter.getTempFilePath() == null
				|| parameter.getSaveFilePath() == null) {
			return Boolean.FALSE;
		}
		File tempFile = new File(parameter.getTempFilePath());
		File saveFile = new File(parameter.getSaveFilePath());
		HttpURLConnection connection = null;
		try {
			if (mStopped) {
				return Boolean.FALSE;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			mConnection = connection;
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return Boolean.FALSE;
			}
			long total = connection.getContentLengthLong();
			makeParent(tempFile);
			makeParent(saveFile);

			long received = 0;
			long reported = -1;
			long lastReport = System.currentTimeMillis();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!mStopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					received += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= mProgressInterval) {
						report(received, total);
						reported = received;
						lastReport = now;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStopped || (total > 0 && received != total)) {
				tempFile.delete();
				return Boolean.FALSE;
			}
			if (reported != received) {
				report(received, total);
			}
			if (saveFile.exists() && !saveFile.delete()) {
				tempFile.delete();
				return Boolean.FALSE;
			}
			return tempFile.renameTo(saveFile) ? Boolean.TRUE : Boolean.FALSE;
		} catch (Exception e) {
			tempFile.delete();
			return Boolean.FALSE;
		} finally {
			mConnection = null;
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Ends a running {@link #execute}, which then returns false. Once stopped, the accessor stays
	 * stopped (a later {@link #execute} returns false too).
	 */
	public void stop() {
		mStopped = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	/** Reports only a known size, so that a listener may divide by {@code total}. */
	private void report(long received, long total) {
		OnProgressListener listener = mOnProgressListener;
		if (listener != null && total > 0) {
			listener.onProgress(Math.min(received, total), total);
		}
	}

	private static void makeParent(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
