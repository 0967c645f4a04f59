/*
 * The list is refilled in place, so the same wallpapers object the activity already holds gets the
 * new items. If getPreviewList throws, the error is logged and the list stays as it was left,
 * possibly cleared and empty. init is then still posted to the main thread. Unless the activity is
 * finishing, the InitUiRunnable shares startTime with this runnable for timing.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.receiver.PreviewCacheReceiver;
import com.miui.wallpaper.util.Logger;

/**
 * Reloads the preview list of the type in the "from" extra, then hands UI setup to the main thread.
 */
class PreviewDataLoadRunnable
  implements Runnable
{
  final PreviewActivity activity;
  final int listType;
  final long startTime;

  PreviewDataLoadRunnable(PreviewActivity paramPreviewActivity, int paramInt, long paramLong)
  {
    this.activity = paramPreviewActivity;
    this.listType = paramInt;
    this.startTime = paramLong;
  }

  @Override
  public void run()
  {
    try
    {
      // Clearing first means a failure inside getPreviewList leaves an empty list rather than
      // stale items.
      this.activity.wallpapers.clear();
      this.activity.wallpapers.addAll(PreviewCacheReceiver.getPreviewList(this.listType, this.activity));
      Logger.debug(PreviewActivity.TAG, "onCreate mDataSet.size-->" + this.activity.wallpapers.size() + "--from-->" + this.listType);
      Logger.debug(PreviewActivity.TAG, "onCreate setDataSet cost-->" + (System.currentTimeMillis() - this.startTime));
    }
    catch (Exception localException)
    {
      Logger.errorWithThrowable(PreviewActivity.TAG, "PreView.onCreate", localException);
    }
    // A finishing activity gets no UI setup, so init never runs after finish.
    if (!this.activity.isFinishing())
    {
      if (this.activity.wallpapers == null)
        this.activity.finish();
      this.activity.runOnUiThread(new InitUiRunnable(this));
    }
  }
}
