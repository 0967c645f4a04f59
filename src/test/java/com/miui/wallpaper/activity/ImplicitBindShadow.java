package com.miui.wallpaper.activity;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Lets bindService take the implicit intents the app binds the theme service with (a phone
 * resolves them; Robolectric refuses them), so that a binder registered for the intent is handed
 * to the connection.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitBindShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
