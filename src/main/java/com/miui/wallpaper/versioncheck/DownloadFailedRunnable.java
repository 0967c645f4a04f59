/*
 * Task that shows a short "download failed" toast when a download fails or its package is
 * rejected.
 */
package com.miui.wallpaper.versioncheck;

import android.content.Context;
import android.widget.Toast;

import com.miui.coolwallpaper.R;

class DownloadFailedRunnable implements Runnable {

	DownloadFailedRunnable(UpdateDownloadListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	final Context context;
	final UpdateDownloadListener listener;

	@Override
	public void run() {
		// This is posted through the handler created in startDownload, so the toast runs on the
		// thread that started the download.
		Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT)
				.show();
	}

}
