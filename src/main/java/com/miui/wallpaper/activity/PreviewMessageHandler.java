/*
 * Dispatches preview messages on the handler's thread: what 1 sets the love icon from arg1, 2
 * reloads the current details, and 3 passes arg1 and an arg2 flag to onPageLoaded.
 */
package com.miui.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

import com.miui.coolwallpaper.R;

final class PreviewMessageHandler extends Handler {

    final PreviewActivity activity;

    public PreviewMessageHandler(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // An arg1 of 1 picks wallpaper_love; any other value picks wallpaper_nolove.
            activity.loveText.setCompoundDrawablesWithIntrinsicBounds(0,
                    (msg.arg1 == 1) ? R.drawable.wallpaper_love : R.drawable.wallpaper_nolove, 0, 0);
        } else if (msg.what == 2) {
            activity.loadCurrentDetails();
        } else if (msg.what == 3) {
            activity.onPageLoaded(msg.arg1, msg.arg2 == 1);
        }
    }

}
