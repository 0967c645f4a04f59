package remote.service.binder.aidl.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import theme.app.browser.service.LockTargetThree;
import theme.content.res.LockTargetTwo;
import theme.home.app.browser.service.LockTargetOne;

/**
 * Client side of the theme service's lock wallpaper call in the usual AIDL proxy form: it
 * transacts over the bound binder under the descriptor of the lock-target interface it stands for.
 */
public class LockTargetProxy implements LockTargetOne, LockTargetTwo, LockTargetThree {
    public static final int TRANSACTION_setLockWallpaper = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder remote;
    private final String descriptor;

    public LockTargetProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public boolean setLockWallpaper(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            data.writeString(path);
            remote.transact(TRANSACTION_setLockWallpaper, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
