package com.miui.wallpaper.activity;

/**
 * Binds the theme services off the main thread.
 */
class PreviewStartRunnable
  implements Runnable
{
  final PreviewActivity activity;

  PreviewStartRunnable(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
  }

  @Override
  public void run()
  {
    this.activity.bindThemeServices();
  }
}
