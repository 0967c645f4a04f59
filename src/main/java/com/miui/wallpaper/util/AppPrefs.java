/*
 * Reads and writes app settings kept in one private SharedPreferences file named by PNAME. Each
 * getter returns a fixed default when its key is absent. Each setter writes one key and saves with
 * commit, which writes synchronously on the calling thread. The stored values are a home page URL,
 * a first-run flag, the hash and time of a recommendation request, channel and uuid strings, an
 * activity timestamp, and version-check data.
 */
package com.miui.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.wallpaper.model.WallpaperGroup;

public class AppPrefs
{
  private static final String PNAME = "wallpaper_prefs";
  private static final String TIME_REQUEST_RANDOM_URLS = "request_rec_urls_time";
  private static final String LAST_VERSION_CHECK_DATE = "last_version_check_date";

  public static String getHomePagerUrl(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    // Returns an empty string until setHomePagerUrl has stored a value.
    return prefs.getString("home_pager_url", "");
  }

  public static void setHomePagerUrl(String url, Context context) {
    SharedPreferences sp = context.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    localEditor.putString("home_pager_url", url);
    localEditor.commit();
  }

  public static boolean isFirstTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    // Defaults to true, so a fresh install reports first time until markNotFirstTime writes false.
    return prefs.getBoolean("first_time", true);
  }

  public static void markNotFirstTime(Context ctx)
  {
    // The check skips the write once the flag is already false, so repeated calls cost only a
    // read.
    if (isFirstTime(ctx))
    {
      SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor localEditor = sp.edit();
      localEditor.putBoolean("first_time", false);
      localEditor.commit();
    }
  }

  public static int getRequestUrlsHash(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    // Returns 0 when no hash has been saved yet.
    return sp.getInt("request_urls_success_hashcode", 0);
  }

  public static void saveRequestUrlsHash(WallpaperGroup recommendUrlsResult, Context ctx)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    // Only the group's hash from WallpaperGroup.computeHash is kept. setRequestUrlsHash writes the
    // same key with an int the caller supplies.
    localEditor.putInt("request_urls_success_hashcode", WallpaperGroup.computeHash(recommendUrlsResult));
    localEditor.commit();
  }

  public static void setRequestUrlsHash(int hash, Context ctx)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    localEditor.putInt("request_urls_success_hashcode", hash);
    localEditor.commit();
  }

  public static long getRequestRecUrlsTime(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    // Returns 0 when no request time has been stored.
    return prefs.getLong(TIME_REQUEST_RANDOM_URLS, 0);
  }

  public static void setRequestRecUrlsTime(long time, Context ctx)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    localEditor.putLong(TIME_REQUEST_RANDOM_URLS, time);
    localEditor.commit();
  }

  public static String getChannelId(Context ctx)
  {
    SharedPreferences prefs = ctx.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    return prefs.getString("channel_id", "");
  }

  public static void setChannelId(Context ctx, String channelId)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    localEditor.putString("channel_id", channelId);
    localEditor.commit();
  }

  public static String getGuidUuid(Context ctx)
  {
    SharedPreferences prefs = ctx.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    return prefs.getString("guid_uuid", "");
  }

  public static void setGuidUuid(Context ctx, String uuid)
  {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    localEditor.putString("guid_uuid", uuid);
    localEditor.commit();
  }

  public static long getActiveRecordTime(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    // Returns 0 until updateActiveRecordTime has run at least once.
    return prefs.getLong("active_record_miui", 0);
  }

  public static void updateActiveRecordTime(Context ctx) {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    // System.currentTimeMillis is wall-clock time, so changing the device clock shifts the value
    // stored here.
    localEditor.putLong("active_record_miui", System.currentTimeMillis());
    localEditor.commit();
  }

  public static String getLastVersionCheckDate(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    // When nothing is stored this returns 1000-01-01, a yyyy-MM-dd string far in the past, rather
    // than an empty string.
    return (prefs.getString(LAST_VERSION_CHECK_DATE, "1000-01-01"));
  }

  public static void setLastVersionCheckDate(Context ctx, String lastUpdaterCheckDate)
  {
    // Chains edit, putString and commit in one statement, with the same effect as the other
    // setters.
    ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE).edit().putString(LAST_VERSION_CHECK_DATE, lastUpdaterCheckDate).commit();
  }

  public static void setIgnoredVersion(Context ctx,int versionCode) {
    SharedPreferences sp = ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor localEditor = sp.edit();
    // ignoreVersionKey is a public non-final static, so reassigning it changes the key used by
    // both this setter and getIgnoredVersion.
    localEditor.putInt(ignoreVersionKey, versionCode);
    localEditor.commit();
  }

  public static int getIgnoredVersion(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    // Returns 0 when no version code has been stored.
    return (prefs.getInt(ignoreVersionKey, 0));
  }

  public static String ignoreVersionKey = "IGNORE_VERSION";

  public static String getUpdateMsg(Context ctx){
    SharedPreferences prefs = ctx.getSharedPreferences(PNAME,  Context.MODE_PRIVATE);
    // Returns an empty string when no message has been stored.
    return (prefs.getString("update_msg", ""));

  }

  public static void setUpdateMsg(Context ctx,String msg){
    ctx.getSharedPreferences(PNAME, Context.MODE_PRIVATE).edit().putString("update_msg", msg).commit();

  }
}
