/*
 * Background intent service that asks the update server for the latest version on the first run of
 * each calendar day and posts a notification when a newer, non-ignored version exists.
 * onHandleIntent checks the network, compares today's date string with the last check date in
 * AppPrefs and, on a new day, calls notifyIfUpdate before storing today. The notification opens
 * GrayVersionCheckerActivity with this class's simple name as from_where and the raw server
 * response as the update log, so the activity parses it without another request.
 */
package com.miui.wallpaper.versioncheck;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GrayVersionCheckerService extends IntentService {

	private static final String TAG = "GrayVersionCheckerService";

	public GrayVersionCheckerService() {
		super(TAG);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service runs in the foreground, with an empty notification under id 4113, while it
		// is alive.
		startForeground(4113, new Notification());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			// Without a network connection the date is not stored, so a later start on the same
			// day tries again.
			return;
		}

		String lastVersionCheckDate = AppPrefs
				.getLastVersionCheckDate(getApplicationContext());
		today = formatDate("yyyy-MM-dd");
		// Only the yyyy-MM-dd text is compared, so a second run on the same day skips the request.
		if (!lastVersionCheckDate.equals(today)) {
			notifyIfUpdate();
			// The date is stored even when the request returned nothing, so a failed request waits
			// until the next day.
			AppPrefs.setLastVersionCheckDate(getApplicationContext(),
					today);
		}
	}

	private NotificationManager notificationManager;
	private Notification updateNotification;
	private String today;

	private void initNotification() {
		// The manager and the notification are created once and reused by later notifications.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification(R.drawable.app_icon, null,
					System.currentTimeMillis());
		}
	}

	private void showUpdateNotification(String updateLog) {
		initNotification();

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.statusbar_update);
		contentView.setImageViewResource(R.id.icon, R.drawable.app_icon);
		contentView.setTextViewText(R.id.title,
				getText(R.string.update_notification));

		Intent intent = new Intent(this, GrayVersionCheckerActivity.class);
		// The simple name of this class is the value that UpdateChecker.isFromService matches.
		intent.putExtra("from_where", getClass().getSimpleName());
		intent.putExtra("version_update_log", updateLog);
		// FLAG_UPDATE_CURRENT makes an existing pending intent carry the newest extras, so the
		// latest log is passed along.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		updateNotification.icon = R.drawable.app_icon;
		updateNotification.when = System.currentTimeMillis();
		updateNotification.tickerText = getText(R.string.update_notification);
		updateNotification.contentIntent = pIntent;
		updateNotification.contentView = contentView;

		// The layout resource id serves as the notification id, so a newer notice replaces the
		// earlier one.
		notificationManager.notify(R.layout.activity_grayversionchecker,
				updateNotification);
	}

	private void notifyIfUpdate() {
		UpdateChecker checker = new UpdateChecker();
		String updateLog = checker.requestUpdateInfo(getApplicationContext());
		// isNewerThanCurrent parses the log separately and also skips a version the user has
		// ignored.
		if (checker.isNewerThanCurrent(getApplicationContext(), updateLog)) {
			showUpdateNotification(updateLog);
		}
	}

	/**
	 * The date uses the default locale and time zone; UpdateCheckRunnable calls this too, so both
	 * write the same format.
	 */
	public static String formatDate(String pattern) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(calendar.getTime());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
