/*
 * Reports the active network's type from ConnectivityManager, using -1 when there is no
 * connectivity service or no active network.
 */
package com.miui.wallpaper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
  public static boolean isNetworkAvailable(Context ctx)
  {
    // ConnectivityManager type constants are zero or positive, so any non-negative result means an
    // active network exists.
    return getNetworkType(ctx) >= 0;
  }
  
  public static int getNetworkType(Context ctx)
  {
    ConnectivityManager cm =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null)
    {
      return -1;
    }
    
    NetworkInfo info = cm.getActiveNetworkInfo();
    return (info == null) ? -1 : info.getType();
  }
  
  public static boolean isWifi(Context ctx)
  {
    return getNetworkType(ctx) == ConnectivityManager.TYPE_WIFI;
  }
}
