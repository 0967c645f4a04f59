/*
 * Download callbacks for the update package. Progress events are turned into percentages for
 * UpdateChecker's notification. On finish the listener detaches itself, clears the notification
 * and the activity's static flags, and checks that the file has the app's package name and
 * signatures. A file that passes is copied to a cache file and sent to the installer; otherwise a
 * failure toast is posted.
 */
package com.miui.wallpaper.versioncheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.wallpaper.net.ProgressListener;
import com.miui.wallpaper.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

class UpdateDownloadListener implements ProgressListener {
	final UpdateChecker owner;

	UpdateDownloadListener(UpdateChecker updatechecker) {
		owner = updatechecker;
	}

	@Override
	public void onStart(Context context, String key, long downloaded, long total) {
		// An unknown or zero total shows 0% rather than dividing by zero.
		int percent = total <= 0L ? 0 : (int) ((100L * downloaded) / total);
		owner.showDownloadProgress(context, percent);
	}

	@Override
	public void onFinished(Context context, String key, String path, boolean success, boolean interrupted) {
		// Detaching first means no later progress event can bring the notification back.
		owner.downloader.removeListener(owner.downloadCallback);
		// Id 1011 is the progress notification posted by showDownloadProgress.
		owner.notificationManager.cancel(1011);
		// With this set, the activity finishes in its next onPause, for example when the installer
		// comes to the front.
		GrayVersionCheckerActivity.finishPending = true;
		GrayVersionCheckerActivity.isDownloading = false;
		// The package is installed only when the download succeeded and its package name and
		// signature set match the installed app.
		if (success && isSignedLikeInstalled(context, path)) {
			try {
				// The package is copied to "m_wallpaper.apk" in the "update" cache folder; an
				// older copy is deleted first.
				File file = new File(FileCacheUtil.getCacheDir(context, "update"),
						(new StringBuilder()).append(UpdateChecker.appId)
								.append(".apk").toString());
				if (file.exists())
					file.delete();
				FileUtils.copyFile(new File(path), file);
				owner.installApk(context, file.getAbsolutePath());
			} catch (IOException ioexception) {
				// If copying fails, the installer is given the downloaded file's own path instead.
				owner.installApk(context, path);
			}
		} else {
			owner.mHandler.post(new DownloadFailedRunnable(this, context));
		}
		// Clearing the flag lets a later startDownload call queue another download.
		owner.downloading = false;
	}

	/**
	 * The archive and the installed app must have the same package name and the same non-empty set
	 * of signatures; order does not matter because both sides are compared as sets.
	 */
	private static boolean isSignedLikeInstalled(Context context, String path) {
		if (path == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] current = installed.signatures;
			return current != null && current.length > 0
					&& new HashSet<Signature>(Arrays.asList(current))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onProgress(Context context, String key, long downloaded, long total) {
		// Unknown totals and zero progress are skipped; for example, 3 of 4 bytes gives 75.
		if (total <= 0L || downloaded <= 0L)
			return;
		int percent = (int) ((100L * downloaded) / total);
		owner.showDownloadProgress(context, percent);
	}
}
