package com.miui.wallpaper.util;

/**
 * The string utilities
 *
 */
public final class StringUtil
{

  /**
   * Tells if a string is empty or not.
   * if the string is null or length of the string is zero then it is considered as empty.
   *
   * @param inp
   *          String input argument
   * @return true if the string is empty.
   */
  public static final boolean isEmpty(final String inp)
  {
    // A whitespace-only string has nonzero length, so " " is not empty.
    if (inp == null || inp.length() == 0)
    {
      return true;
    }

    return false;
  }
}
