/*
 * A client-side binder proxy that marshals a settings request and its callback into one
 * synchronous transaction on the remote location manager service.
 */
package app.location.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsRequest;

import binder.BinderProxy;

public final class SettingsServiceProxy extends BinderProxy implements SettingsService {

    public SettingsServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void requestSettings(LocationSettingsRequest query, SettingsCallback callback) throws RemoteException {
        Parcel parcel = this.obtainData();
        // A presence flag comes before the request: 1 followed by the body, or 0 alone, the same
        // convention SettingsCallbackStub reads.
        if (query == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            query.writeToParcel(parcel, 0);
        }
        parcel.writeStrongBinder(callback);
        parcel.writeString(null);
        Parcel reply = Parcel.obtain();
        try {
            // Flags of 0 make the call wait for the reply. readException rethrows an error sent
            // back, and the finally block recycles both parcels on every path.
            remote.transact(63, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }
}
