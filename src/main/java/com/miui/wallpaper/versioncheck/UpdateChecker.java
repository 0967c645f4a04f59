/*
 * Update logic shared by the activity, the service and the download listener. It fetches the
 * server's update response, parses it into updateInfo and compares the offered version code with
 * the installed one. startDownload queues the package through WallpaperCache with an
 * UpdateDownloadListener; that listener drives the progress notification here and, once the
 * download ends, calls installApk. downloader, notificationManager and mHandler are only set by
 * startDownload, so the download callbacks need it to have run first.
 */
package com.miui.wallpaper.versioncheck;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.activity.MainActivity;
import com.miui.wallpaper.net.ProgressListener;
import com.miui.wallpaper.download.cache.WallpaperCache;
import com.miui.wallpaper.network.TrackingHelper;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateChecker {

	/**
	 * This id is sent as the app parameter and also names the downloaded package file.
	 */
	static String appId = "m_wallpaper";

	WallpaperCache downloader;

	/**
	 * Guards against queueing a second download on this instance; the listener clears it in
	 * onFinished.
	 */
	boolean downloading = false;
	NotificationManager notificationManager;
	int progress;
	/**
	 * Created on the thread that calls startDownload and used to post the failure toast there.
	 */
	Handler mHandler;
	/**
	 * A single listener instance is kept so the same object can be removed from the downloader
	 * later.
	 */
	ProgressListener downloadCallback = new UpdateDownloadListener(this);

	private UpdateInfo updateInfo = new UpdateInfo(this);

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * Percent comes from the listener; for example, 2,500,000 of 10,000,000 bytes gives 25, shown
	 * as "25%" with the bar at 25 of 100. Reposting under id 1011 replaces the previous progress
	 * notice.
	 */
	final void showDownloadProgress(Context context, int percent) {
		progress = percent;
		String title = context.getString(R.string.update_download_message,
				new Object[] { context.getString(R.string.app_name) });
		Notification notification = new Notification();
		RemoteViews remoteviews = new RemoteViews(context.getPackageName(),
				R.layout.statusbar_download);
		remoteviews.setImageViewResource(R.id.icon, R.drawable.app_icon);
		remoteviews.setTextViewText(R.id.title, title);
		remoteviews.setTextViewText(R.id.percent,
				(new StringBuilder()).append(percent).append("%").toString());
		remoteviews.setProgressBar(R.id.progress_bar, 100, percent, false);
		Intent intent = new Intent(context, GrayVersionCheckerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Marks the download as running, so an activity opened from this notice, which has no
		// from_where, shows the update layout in its downloading state.
		GrayVersionCheckerActivity.isDownloading = true;
		notification.icon = R.drawable.app_icon;
		notification.when = 0;
		// An ongoing notification cannot be swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.defaults = 0;
		notification.sound = null;
		notification.vibrate = null;
		notification.tickerText = title;
		notification.contentView = remoteviews;
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(1011, notification);
	}

	/**
	 * This needs updateInfo.downloadUrl from a successful parse; the "-1" string is the key under
	 * which the save is queued.
	 */
	public void startDownload(Context context) {
		if (!downloading) {
			downloader = WallpaperCache.getInstance(context);
			notificationManager = (NotificationManager) context
					.getSystemService("notification");
			mHandler = new Handler();
			downloader.addListener(downloadCallback);
			downloader.enqueueSave(String.valueOf(-1), updateInfo.downloadUrl,
					context.getPackageName());
			downloading = true;
		}
	}

	/**
	 * Opens the system package installer for the file; NEW_TASK is needed because the context may
	 * be an application context.
	 */
	final void installApk(Context context, String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void ignoreVersion(Context context) {
		// If no update was parsed, toVersion is still -1.
		AppPrefs.setIgnoredVersion(context, updateInfo.toVersion);
	}

	/**
	 * Unlike isNewerThanCurrent this ignores the user's ignored version, so a manual check still
	 * offers it; for example, installed 40 and offered 42 gives true.
	 */
	public boolean isUpdateAvailable(Context context) {
		boolean available = false;
		if (updateInfo.hasUpdate) {
			PackageInfo packageinfo = getPackageInfo(context);
			if (packageinfo != null
					&& packageinfo.versionCode < updateInfo.toVersion)
				available = true;
		}
		return available;
	}

	/**
	 * The log is parsed into a fresh UpdateInfo so the shared updateInfo is left untouched. For
	 * example, with 40 installed and 42 ignored, an offer of 42 gives false and an offer of 43
	 * gives true.
	 */
	public boolean isNewerThanCurrent(Context context, String updateLog) {
		boolean newer = false;
		if (!StringUtil.isEmpty(updateLog)) {
			UpdateInfo updateinfo = new UpdateInfo(this);
			updateinfo.parseResponse(updateLog);
			if (updateinfo.hasUpdate) {
				PackageInfo packageinfo = getPackageInfo(context);
				if (packageinfo != null && updateinfo.toVersion > packageinfo.versionCode && updateinfo.toVersion > AppPrefs.getIgnoredVersion(context))
					newer = true;
			}
		}
		return newer;
	}

	/**
	 * Returns -1 when the package info cannot be read; the value is sent to the server as
	 * currentVersion.
	 */
	private int getVersionCode(Context context) {
		PackageInfo packageinfo = getPackageInfo(context);
		int version = -1;
		if(packageinfo != null) {
			version = packageinfo.versionCode;
		}
		return version;
	}

	/**
	 * Returns null when the package is not found, and callers then treat the result as no update.
	 */
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException namenotfoundexception) {
		}
		return packageinfo;
	}

	public void loadUpdateInfo(Context context, String fromWhere,
			String updateLog, boolean isDownloading) {
		// Logs from the service or from a running download are reused, so no second request is
		// made.
		if (isDownloading || isFromService(fromWhere)) {
			// the update log handed in by the caller is parsed as it is
		} else if (isFromMainActivity(fromWhere)) {
			updateLog = requestUpdateInfo(context);
		} else {
			// For an unknown caller the empty log makes parseResponse leave the info unchanged.
			updateLog = "";
		}
		this.updateInfo.parseResponse(updateLog);
	}

	/**
	 * A null tag matches neither source, so the activity keeps its default layout.
	 */
	public boolean isFromMainActivity(String fromWhere) {
		return fromWhere != null
				&& fromWhere.equals(MainActivity.class.getSimpleName());
	}

	public boolean isFromService(String fromWhere) {
		return fromWhere != null
				&& fromWhere.equals(GrayVersionCheckerService.class
						.getSimpleName());
	}

	/**
	 * Sends one GET with ten query parameters, in which the uuid appears twice, as uuid and as
	 * unique. It returns "" when the request throws, and callers read that as no response.
	 */
	public String requestUpdateInfo(Context context) {
		String response = "";
		String uuid = TrackingHelper.getUuid(context);

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(10);
			params.add(new BasicNameValuePair("uuid", uuid));
			params.add(new BasicNameValuePair("app", appId));
			params.add(new BasicNameValuePair("platform", "android"));
			params.add(new BasicNameValuePair("system", String
					.valueOf(Build.VERSION.SDK_INT)));
			params.add(new BasicNameValuePair("channel", TrackingHelper
					.getChannelId(context)));
			params.add(new BasicNameValuePair("device", Build.MODEL));
			params.add(new BasicNameValuePair("currentVersion",
					String.valueOf(getVersionCode(context))));
			params.add(new BasicNameValuePair("language", Locale.getDefault()
					.toString()));
			params.add(new BasicNameValuePair("updateId", "0"));
			params.add(new BasicNameValuePair("unique", uuid));
			response = TrackingHelper.httpGet(Uri
					.parse("http://api.chat.example/v2/user/0/grayupgarde"),
					params, context);
		} catch (Exception e) {
			// httpGet rethrows its IOException (a bad URL included) unchecked
			e.printStackTrace();
		}
		return response;
	}
}
