/*
 * attachInterface registers this object under its descriptor, so queryLocalInterface in the same
 * process returns it directly. onTransact then splits calls: application codes must start with a
 * matching interface token, and everything that passes reaches dispatchTransaction, including
 * system codes that Binder did not handle.
 */
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving end of a binder interface. Calls whose descriptor matches go to dispatchTransaction;
 * system codes above LAST_CALL_TRANSACTION are answered by Binder first.
 */
public abstract class BinderStub extends Binder implements IInterface {

    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Reads the token written by the caller's writeInterfaceToken and throws
            // SecurityException if it differs.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    /** Handles one call; false for an unknown code. */
    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
