package com.miui.wallpaper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.miui.bitmapfun.ImageSizeUtils;

public class AppUtil{
  private static int counter = 0;
  
  public static String getVersionName(Context ctx) {
    // An empty string is returned if the package lookup throws.
    String versionName = "";
    try {
      PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      versionName = packageInfo.versionName;
    }
    catch (Exception localException){}
    return versionName;
  }
  
  public static boolean isFroyoOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
  }

  /**
   * Gingerbread is 2.3 or later, 2.3.3 is API 10
   */
  public static boolean isGingerbreadOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  /**
   * HoneyComb is 3.0 or later, API 11
   */
  public static boolean isHoneycombOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * HoneyComb is 3.1, API 12
   */
  public static boolean isHoneycombMr1OrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }

  /**
   * IceCreamSandwich is 4.0 or later, API 14
   */
  public static boolean isIceCreamSandwichOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isGifEnabled(Context context) {
    // Requires API 14 or later, a device ImageSizeUtils does not exclude, and a true result from
    // isAllowedModel.
    return isIceCreamSandwichOrLater() && !ImageSizeUtils.isExcludedDevice(context) && isAllowedModel();
  }

  /**
   * @return false for the device models listed here
   */
  private static boolean isAllowedModel() {
    // These two models make isAllowedModel, and so isGifEnabled, return false.
    if ("X909".equals(Build.MODEL)) return false;
    if ("Galaxy Nexus".equals(Build.MODEL)) return false;
    return true;
  }

}
