package com.miui.wallpaper.util;

import android.util.Log;

/**
 * used to hold all the logger related functions
 *
 */
public class Logger {

  /**
   * log at verbose level
   * @param tag tag
   * @param msg msg
   */
  public static void verbose(String tag, String msg)
  {
  }
  
  /**
   * log at debug level
   * @param tag tag
   * @param msg msg
   */
  public static void debug(String tag, String msg)
  {
  }
  
  /**
   * log at warn level
   * @param tag tag
   * @param thr throwable
   */
  public static void warn(String tag, Throwable thr)
  {
    // Only warn, error and errorWithThrowable reach the system log. verbose, debug, info and
    // logThrowable have empty bodies and drop their arguments.
    Log.w(tag, thr);
  }
  
  /**
   * log exception
   * @param tag tag
   * @param exp throwable
   */
  public static void logThrowable(String tag, Throwable exp)
  {
  }
  
  /**
   * log at info level
   * @param tag tag
   * @param msg msg
   */
  public static void info(String tag, String msg)
  {
  }
  
  /**
   * log at error level with throwable
   * @param tag tag
   * @param msg msg
   * @param thr throwable
   */
  public static void errorWithThrowable(String tag, String msg, Throwable thr)
  {
    // Log.e with a throwable appends its stack trace after msg.
    Log.e(tag, msg, thr);
  }
  
  /**
   * log at error level
   * @param tag tag
   * @param msg String msg
   */
  public static void error(String tag, String msg)
  {
    Log.e(tag, msg);
  }

}
