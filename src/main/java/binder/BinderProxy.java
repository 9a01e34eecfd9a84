/*
 * Parcels from obtainData carry the token that BinderStub.onTransact checks with enforceInterface,
 * so a BinderStub with the same descriptor accepts them.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Calling end of a binder interface: holds the remote binder and its descriptor.
 */
public abstract class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /** A new data parcel that starts with the interface token the remote side checks. */
    public final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        // Without this token at the front of the parcel, the receiving enforceInterface throws
        // SecurityException.
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
