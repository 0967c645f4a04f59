/*
 * Groups a recommended set's leading wallpaper with the rest of that set, plus a timestamp and
 * scroll position.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperItem;

import java.util.List;

class PreviewSetInfo
{
  int scrollX;
  final RecommendPage owner;
  WallpaperItem wallpaper;
  List<WallpaperItem> others;
  long timestamp;

  public PreviewSetInfo(RecommendPage paramRecommendPage, WallpaperItem paramWallpaperItem, List<WallpaperItem> paramList, long paramLong)
  {
    this.owner = paramRecommendPage;
    this.wallpaper = paramWallpaperItem;
    this.timestamp = paramLong;
    // subList gives a view of the list that skips its first element, so a list of 4 leaves 3. An
    // empty list throws IndexOutOfBoundsException.
    this.others = paramList.subList(1, paramList.size());
  }
}
