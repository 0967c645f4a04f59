package com.miui.wallpaper.activity;

/**
 * Posted so the preview starts from the posting thread's queue instead of inline.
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
