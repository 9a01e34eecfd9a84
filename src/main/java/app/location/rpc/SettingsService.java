/*
 * A binder interface with one call, which sends a LocationSettingsRequest and names the
 * SettingsCallback that receives the result.
 */
package app.location.rpc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsRequest;

public interface SettingsService extends IInterface {
    void requestSettings(LocationSettingsRequest query, SettingsCallback callback) throws RemoteException;
}
