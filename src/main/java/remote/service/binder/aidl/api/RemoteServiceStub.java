package remote.service.binder.aidl.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import theme.home.app.browser.service.LockTargetOne;

/**
 * Binder side of LockTargetOne in the usual AIDL form: a service extends it, a client wraps the binder it
 * was bound to with asInterface.
 */
public abstract class RemoteServiceStub extends Binder implements LockTargetOne {
    private static final String DESCRIPTOR = "theme.home.app.browser.service.LockTargetOne";
    static final int TRANSACTION_setLockWallpaper = IBinder.FIRST_CALL_TRANSACTION;

    public RemoteServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The service itself when it lives in this process, else a proxy that transacts with it; null
     * for a null binder.
     */
    public static LockTargetOne asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof LockTargetOne) {
            return (LockTargetOne) iin;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_setLockWallpaper) {
            data.enforceInterface(DESCRIPTOR);
            boolean result = setLockWallpaper(data.readString());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements LockTargetOne {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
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
                data.writeInterfaceToken(DESCRIPTOR);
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
}
