package remote.standard.binder;

import android.os.IBinder;

import remote.service.binder.aidl.api.LockTargetProxy;
import theme.content.res.LockTargetTwo;

/**
 * Wraps the binder the theme service was bound to in LockTargetTwo (see LockTargetProxy); null for a null
 * binder.
 */
public abstract class RemoteCacheService {
    public static final String DESCRIPTOR = "theme.content.res.LockTargetTwo";

    public static LockTargetTwo asInterface(IBinder obj) {
        return obj != null ? new LockTargetProxy(obj, DESCRIPTOR) : null;
    }
}
