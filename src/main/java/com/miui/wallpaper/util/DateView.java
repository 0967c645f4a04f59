/*
 * Shows a timestamp's month as text and its day of month as two digit images. bindDate turns the
 * millisecond value into a Calendar in the default time zone. It writes the month with a 月 suffix
 * into the TextView, then picks one drawable for the day's tens digit and another for its ones
 * digit.
 */
package com.miui.wallpaper.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.miui.coolwallpaper.R;

import java.util.Calendar;
import java.util.Date;

public class DateView {

    public static Date toDate(long update_at) {
        return new Date(update_at);
    }

    public static void bindDate(long update_at, ImageView date_tens, ImageView date_ones, TextView date_month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(update_at));
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; a March timestamp yields 3月.
        int month = calendar.get(Calendar.MONTH) + 1;
        date_month.setText(month + "月");
        // Calendar.DATE is the day of the month, from 1 to 31.
        int dayOfMonth = calendar.get(Calendar.DATE);
        // Tens digit: day 27 gives 2, so day_2 is shown, while days 1 to 9 give 0 and show day_0.
        // A day of the month can only reach cases 0 to 3.
        switch (dayOfMonth / 10) {
            case 0:
                date_tens.setImageResource(R.drawable.day_0);
                break;
            case 1:
                // A 1 in the tens place uses day_1_left, while a 1 in the ones place uses
                // day_1_right. Every other digit uses the same drawable in both places.
                date_tens.setImageResource(R.drawable.day_1_left);
                break;
            case 2:
                date_tens.setImageResource(R.drawable.day_2);
                break;
            case 3:
                date_tens.setImageResource(R.drawable.day_3);
                break;
            case 4:
                date_tens.setImageResource(R.drawable.day_4);
                break;
            case 5:
                date_tens.setImageResource(R.drawable.day_5);
                break;
            case 6:
                date_tens.setImageResource(R.drawable.day_6);
                break;
            case 7:
                date_tens.setImageResource(R.drawable.day_7);
                break;
            case 8:
                date_tens.setImageResource(R.drawable.day_8);
                break;
            case 9:
                date_tens.setImageResource(R.drawable.day_9);
                break;
        }

        // Ones digit: day 27 gives 7, so day_7 is shown, and day 10 gives 0, so day_0.
        switch (dayOfMonth % 10) {
            case 0:
                date_ones.setImageResource(R.drawable.day_0);
                break;
            case 1:
                date_ones.setImageResource(R.drawable.day_1_right);
                break;
            case 2:
                date_ones.setImageResource(R.drawable.day_2);
                break;
            case 3:
                date_ones.setImageResource(R.drawable.day_3);
                break;
            case 4:
                date_ones.setImageResource(R.drawable.day_4);
                break;
            case 5:
                date_ones.setImageResource(R.drawable.day_5);
                break;
            case 6:
                date_ones.setImageResource(R.drawable.day_6);
                break;
            case 7:
                date_ones.setImageResource(R.drawable.day_7);
                break;
            case 8:
                date_ones.setImageResource(R.drawable.day_8);
                break;
            case 9:
                date_ones.setImageResource(R.drawable.day_9);
                break;
        }
    }

}
