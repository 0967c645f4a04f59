package remote.alt.binder.wallpaper;

import android.os.IBinder;

import remote.service.binder.aidl.api.LockTargetProxy;
import theme.app.browser.service.LockTargetThree;

/**
 * Wraps the binder the theme service was bound to in LockTargetThree (see LockTargetProxy); null for a null
 * binder.
 */
public abstract class RemoteWallpaperService {
    public static final String DESCRIPTOR = "theme.app.browser.service.LockTargetThree";

    public static LockTargetThree asInterface(IBinder obj) {
        return obj != null ? new LockTargetProxy(obj, DESCRIPTOR) : null;
    }
}
