package app.location.rpc;

import android.os.IInterface;
import android.os.RemoteException;

import settings.SettingsQuery;

public interface SettingsService extends IInterface {
    /**
     * query may be null. The result comes back through callback's binder.
     */
    void requestSettings(SettingsQuery query, SettingsCallback callback) throws RemoteException;
}
