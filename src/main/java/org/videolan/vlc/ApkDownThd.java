/*
 * Downloads a CPU-specific library package on a background thread, checks that it carries this
 * app's own signing certificate, and opens it in the system package installer, then posts a
 * notification for the outcome. execThread picks the URL from the CPU version and floating-point
 * flags reported by LibVLC, keeps one shared instance, and builds a new one only after the
 * previous thread has terminated. execDownload starts the thread only while the library is absent
 * and the thread is still new. run then calls downloadFile, isSignedAsThisApp and installApk in
 * that order.
 */
package org.videolan.vlc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.videolan.libvlc.LibVLC;

public class ApkDownThd extends Thread {
	/**
	 * Shared instance reused across calls; execThread replaces it only once its thread has
	 * terminated.
	 */
	private static ApkDownThd mThis = null;
	private Context mContext;
	private String mApkPath = "/sdcard/update";
	private String mApkName = "lib.apk";
	private String mDownloadUrl;

	/**
	 * True while run is executing; execDownload checks it together with the thread state.
	 */
	private boolean mRunFlag = false;

	private NotificationManager mNotifManager;
	private Notification mDownNotification;
	private RemoteViews mContentView;
	private PendingIntent mDownPendingIntent;
	/**
	 * Fixed ID, so each posted text notification replaces the previous one instead of adding
	 * another.
	 */
	private int mNotifyID = 21906;

	public static void execThread(Context ctx) {
		// A thread runs once: after a download ends, the next call builds a new one.
		if (mThis == null || mThis.getState() == Thread.State.TERMINATED) {
			// Nothing is created or started when LibVLC.getLibPath returns false.
			if (!LibVLC.getLibPath()) {
				return;
			}
			
			String downloadUrl = null;
			// ARMv7 with NEON, or any CPU version other than 5, 6 or 7, returns without a
			// download; ARMv6 chooses the FPU or non-FPU build from mWithFpu.
			switch (LibVLC.getCpuVer()) {
			case 7:
				if (!LibVLC.mWithNeon) {
					downloadUrl = "https://libs.example/download/kp_lib_armv7.apk";
				} else {
					return;
				}
				break;
			case 6:
				if (LibVLC.mWithFpu) {
					downloadUrl = "https://libs.example/download/kp_lib_armv6_fpu.apk";
				} else {
					downloadUrl = "https://libs.example/download/kp_lib_armv6.apk";
				}
				break;
			case 5:
				downloadUrl = "https://libs.example/download/kp_lib_armv5.apk";
				break;
			default:
				return;
			}
			
			mThis = new ApkDownThd(ctx, downloadUrl);
		}
		
		// Runs on every call, so a repeat call while the thread is alive does nothing because of
		// the checks in execDownload.
		mThis.execDownload();
	}

	public ApkDownThd(Context ctx, String url) {
		mContext = ctx;
		mDownloadUrl = url;
		
		initNotify();
	}

	private void execDownload() {
		// A Thread can be started only once; calling start() outside the NEW state throws
		// IllegalThreadStateException.
		if (!LibVLC.isLibExist() && !mRunFlag && getState() == Thread.State.NEW) {
			start();
			Log.d("glh", "ApkDownThd.start()");
		}
	}

	@Override
	public void run() {
		Log.d("glh", "----- thread enter");
		mRunFlag = true;
		
		try {
			File path = new File(mApkPath);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(mApkPath + File.separator + mApkName);

			// Short-circuit order: the signature is checked only after a successful download, and
			// installation happens only when both pass.
			if (downloadFile(mDownloadUrl, file) && isSignedAsThisApp(file)) {
				installApk(file);

				endNotify(true);
			} else {
				endNotify(false);
			}
		} catch (Exception e) {
			// Exceptions, for example from startActivity, are only logged; mRunFlag is still
			// cleared afterwards.
			Log.e("glh", "run() catch Exception:", e);
		}
		mRunFlag = false;
		Log.d("glh", "----- thread quit");
	}

	/**
	 * Returns true only after an HTTP 200 response whose body is copied to file without an
	 * exception; any other status or any exception returns false.
	 */
	boolean downloadFile(String urlStr, File file) {
		try {
			URL myURL = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) myURL
					.openConnection();
			if (conn == null) {
				return false;
			}
			
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file)) {
				byte buf[] = new byte[1460];
				int len = 0;
				int totalLen = 0;
				int totalSize = conn.getContentLength();
				int perComplete = -1;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					totalLen += len;
					// Integer percent of Content-Length, e.g. 2920 of 146000 bytes gives 2, so
					// progress is reported only when that integer changes.
					int nextComplete = (int) (totalLen * 100.0 / totalSize);
					if (perComplete != nextComplete) {
						perComplete = nextComplete;
						updateNotifyProgress(perComplete);
					}
				}
				fos.flush();
			} finally {
				// Runs even if the copy throws; try-with-resources has already closed both streams
				// by then.
				conn.disconnect();
			}

			return true;
		} catch (Exception e) {
			Log.e("glh", "downloadFile catch Exception:", e);
		}

		return false;
	}

	/** Only a package signed with this app's own certificate is installed. */
	boolean isSignedAsThisApp(File file) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo apk = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		try {
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive must parse and carry at least one signature, and the whole signature
			// arrays must match in order.
			return apk != null && apk.signatures != null && apk.signatures.length > 0
					&& Arrays.equals(apk.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * NEW_TASK lets startActivity work from a context that is not an Activity.
	 */
	void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	/**
	 * Prepares the download notification and its empty pending intent; the outcome notifications
	 * are built separately in textNotify.
	 */
	void initNotify() {
		mNotifManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mDownPendingIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(), 0);
		mDownNotification = new Notification(android.R.drawable.stat_sys_download, "notif_down_file",
				System.currentTimeMillis());
		mDownNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mDownNotification.contentView = mContentView;
		mDownNotification.contentIntent = mDownPendingIntent;
	}

	/**
	 * Chooses the success or failure text and posts it under the shared notification ID.
	 */
	void endNotify(boolean b) {
		if (b) {
			textNotify("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0633\u0279\ufffd");
		} else {
			textNotify("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
		}
	}
	
	void updateNotifyProgress(int progress) {
	}

	/**
	 * Each call builds a fresh auto-cancelling notification with the done icon.
	 */
	void textNotify(String content) {
		Notification notif = new Notification(android.R.drawable.stat_sys_download_done, content,
				System.currentTimeMillis());
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifManager.notify(mNotifyID, notif);
	}
}
