/*
 * Screen that checks for an app update, shows it and starts it. On create or on a new intent it
 * reads the caller tag and the update log from the intent and picks a first layout. Unless a
 * download is running, it then starts UpdateCheckRunnable on a background thread, which posts back
 * either showUpdateAvailable or showRetry. Button clicks go to small listener classes that call
 * back into this activity and its UpdateChecker. The static flags isDownloading and finishPending
 * are shared with the download listener, so a reopened screen shows a running download and closes
 * once the download ends.
 */
package com.miui.wallpaper.versioncheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.util.AppPrefs;

/**
 * 灰度版本升级界面
 */
public class GrayVersionCheckerActivity extends Activity {

	/**
	 * Set to true by the download listener when a download ends, so onPause then finishes this
	 * screen if it is still open.
	 */
	public static boolean finishPending = false;

	/**
	 * Each activity instance has its own checker; the listeners and runnables reach into it
	 * directly.
	 */
	UpdateChecker updateChecker = new UpdateChecker();

	private RelativeLayout sloganLayout;
	private RelativeLayout descLayout;
	private LinearLayout updateStateLayout;
	private TextView descTextView;
	private TextView confirmButton;
	private TextView rightTextView;
	private TextView leftTextView;
	private TextView updateStateText;
	private ProgressBar progressBar;

	String fromWhere;
	String updateLog;
	/**
	 * Shared with UpdateChecker and the download listener: it is set on the first progress
	 * notification and cleared when the download finishes.
	 */
	public static boolean isDownloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grayversionchecker);
		init();
		// Cleared after init so that a download that ended earlier does not close a freshly opened
		// screen.
		finishPending = false;
	}

	private void init() {
		readIntent(getIntent());
		initViews();
		if (isDownloading) {
			// While a download runs, no new check is made and the remark saved by
			// showUpdateAvailable is shown instead.
			descTextView.setText(AppPrefs.getUpdateMsg(this));
		} else {
			// The check runs off the UI thread because loadUpdateInfo may make an HTTP request.
			new Thread(null, checkRunnable, "ShowUpdateLogThread").start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent must replace the old one before init, because readIntent reads
		// getIntent().
		setIntent(intent);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing() && finishPending) {
			finish();
		}
	}

	private void readIntent(Intent intent) {
		fromWhere = intent.getStringExtra("from_where");
		updateLog = intent.getStringExtra("version_update_log");
	}

	private void initViews() {
		sloganLayout = (RelativeLayout) findViewById(R.id.lay_slogan);
		descLayout = (RelativeLayout) findViewById(R.id.lay_desc);
		updateStateLayout = (LinearLayout) findViewById(R.id.lay_update_state);
		descTextView = (TextView) findViewById(R.id.desc_textview);
		confirmButton = (TextView) findViewById(R.id.btn_ok);
		rightTextView = (TextView) findViewById(R.id.rightTextView);
		leftTextView = (TextView) findViewById(R.id.leftTextView);
		updateStateText = (TextView) findViewById(R.id.updateStateTxt);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// A running download or a launch from the service already has its data, so the update
		// layout shows at once; a launch from the main screen shows the spinner; any other caller
		// keeps the layout's default state.
		if (isDownloading || updateChecker.isFromService(fromWhere)) {
			showUpdateLayout(fromWhere);
		} else if (updateChecker.isFromMainActivity(fromWhere)) {
			showChecking();
		}
		leftTextView.setOnClickListener(new CloseClickListener(this));
		updateStateText.setOnClickListener(new RecheckClickListener(this));
	}

	final void showChecking() {
		updateStateLayout.setVisibility(View.VISIBLE);
		sloganLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		descLayout.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);
		updateStateText.setText(R.string.checking_update_tips);
	}

	private void showUpdateLayout(String fromWhere) {
		updateStateLayout.setVisibility(View.GONE);
		sloganLayout.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		descLayout.setVisibility(View.VISIBLE);
		// The listener is reattached on every call, so repeated init calls leave only one handler
		// on the button.
		confirmButton.setOnClickListener(new StartDownloadClickListener(this));
		// The ignore button appears only for launches from the service notification.
		if (updateChecker.isFromService(fromWhere)) {
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setOnClickListener(new IgnoreClickListener(this));
		}
		// During a download the confirm button only shows progress text and cannot be pressed, and
		// the close button is hidden.
		if (isDownloading) {
			confirmButton.setText(R.string.downloading);
			confirmButton.setEnabled(false);
			leftTextView.setVisibility(View.GONE);
		} else {
			confirmButton.setText(R.string.confirm_update);
			confirmButton.setEnabled(true);
			leftTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showLatestVersion() {
		updateStateLayout.setVisibility(View.VISIBLE);
		sloganLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		descLayout.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);
		updateStateText.setText(R.string.latest_version_tips);
	}

	final void showRetry() {
		updateStateLayout.setVisibility(View.VISIBLE);
		sloganLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		descLayout.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);
		updateStateText.setText(R.string.try_again);
	}

	final void showUpdateAvailable() {
		// This runs on the UI thread after a parsed response and compares the offered version code
		// with the installed one.
		if (updateChecker.isUpdateAvailable(getApplicationContext())) {
			showUpdateLayout(fromWhere);
			final String remark = updateChecker.getUpdateInfo().remark;
			descTextView.setText(remark);
			// The remark is saved so that a screen reopened during the download can show it
			// without checking again.
			AppPrefs.setUpdateMsg(this, remark);
		} else {
			showLatestVersion();
		}
	}

	/**
	 * The same runnable instance is reused by RecheckClickListener for every retry.
	 */
	Runnable checkRunnable = new UpdateCheckRunnable(this);

}
