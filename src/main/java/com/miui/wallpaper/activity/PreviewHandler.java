package com.miui.wallpaper.activity;

import android.os.Handler;
import android.os.Message;

import com.miui.coolwallpaper.R;

/**
 * Shows the like state that WallpaperPreviewActivity.updateLoveState sends as message MSG_LOVE_RET:
 * arg1 1 for liked, 0 for not.
 */
final class PreviewHandler extends Handler {

    final WallpaperPreviewActivity activity;

    PreviewHandler(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WallpaperPreviewActivity.MSG_LOVE_RET) {
            activity.loveView.setCompoundDrawablesWithIntrinsicBounds(0,
                    (msg.arg1 == 1) ? R.drawable.wallpaper_love : R.drawable.wallpaper_nolove, 0, 0);
        }
    }
}
