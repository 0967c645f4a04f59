/*
 * Binding listener for PreviewActivity. On connect it wraps the binder with
 * RemoteServiceStub.asInterface into lockTargetOne. On disconnect it resets that field to null, so
 * code using lockTargetOne has to allow for null.
 */
package com.miui.wallpaper.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import remote.service.binder.aidl.api.RemoteServiceStub;

class PreviewServiceConnection implements ServiceConnection {
    final PreviewActivity previewActivity;

    PreviewServiceConnection(PreviewActivity activity) {
        previewActivity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder binder) {
        previewActivity.lockTargetOne = RemoteServiceStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        previewActivity.lockTargetOne = null;
    }
}
