package remote.standard.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import theme.content.res.LockTargetTwo;

/**
 * Binder side of LockTargetTwo in the usual AIDL form: a service extends it, a client wraps the binder it
 * was bound to with asInterface.
 */
public abstract class RemoteCacheService extends Binder implements LockTargetTwo {
    private static final String DESCRIPTOR = "theme.content.res.LockTargetTwo";
    static final int TRANSACTION_setLockWallpaper = IBinder.FIRST_CALL_TRANSACTION;

    public RemoteCacheService() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The service itself when it lives in this process, else a proxy that transacts with it; null
     * for a null binder.
     */
    public static LockTargetTwo asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof LockTargetTwo) {
            return (LockTargetTwo) iin;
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

    private static class Proxy implements LockTargetTwo {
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
