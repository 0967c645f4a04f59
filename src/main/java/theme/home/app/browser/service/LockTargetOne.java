package theme.home.app.browser.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the theme service's lock wallpaper call; remote.service.binder.aidl.api.RemoteServiceStub wraps a bound binder in it.
 */
public interface LockTargetOne extends IInterface {
    /**
     * Sets the picture file at path as the lock screen wallpaper; true when it was set.
     */
    boolean setLockWallpaper(String path) throws RemoteException;
}
