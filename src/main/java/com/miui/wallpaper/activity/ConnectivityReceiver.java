package com.miui.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {

    final RecommendPage owner;

    /**
     * Creates a ConnectivityReceiver object
     *
     * @param owner page that is reloaded when the broadcast arrives
     */
    public ConnectivityReceiver(RecommendPage owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast this receiver gets triggers reload(true); the intent's action and extras
        // are never read.
        owner.reload(true);
    }
}
