/*
 * Runs on the main thread after PreviewDataLoadRunnable has filled the list. It calls the
 * activity's init and logs the time since the load runnable's startTime.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.util.Logger;

class InitUiRunnable
  implements Runnable
{
  final PreviewDataLoadRunnable loadRunnable;

  InitUiRunnable(PreviewDataLoadRunnable paramPreviewDataLoadRunnable)
  {
    this.loadRunnable = paramPreviewDataLoadRunnable;
  }

  @Override
  public void run()
  {
    this.loadRunnable.activity.init();
    // startTime is taken before the background load, so this covers both loading and UI setup.
    Logger.debug(PreviewActivity.TAG, "onCreate cost-->" + (System.currentTimeMillis() - this.loadRunnable.startTime));
  }
}
