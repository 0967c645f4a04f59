package remote.service.binder.aidl.api;

import android.os.IBinder;

import theme.home.app.browser.service.LockTargetOne;

/**
 * Wraps the binder the theme service was bound to in LockTargetOne (see LockTargetProxy); null for a null
 * binder.
 */
public abstract class RemoteServiceStub {
    public static final String DESCRIPTOR = "theme.home.app.browser.service.LockTargetOne";

    public static LockTargetOne asInterface(IBinder obj) {
        return obj != null ? new LockTargetProxy(obj, DESCRIPTOR) : null;
    }
}
