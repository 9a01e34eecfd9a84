/*
 * Receives binder calls on the settings-callback interface and hands the decoded
 * LocationSettingsResult to the listener of the SettingsCallback that this stub must also be.
 */
package app.location.rpc;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationSettingsResult;

import binder.BinderStub;

public abstract class SettingsCallbackStub extends BinderStub {

    public SettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                Parcelable.Creator<LocationSettingsResult> creator = LocationSettingsResult.CREATOR;
                // A leading 0 marks a null result. Any bytes left after the result make the call
                // fail with BadParcelableException before the listener runs.
                LocationSettingsResult outcome = data.readInt() == 0 ? null : creator.createFromParcel(data);
                int dataAvail = data.dataAvail();
                if (dataAvail > 0) {
                    throw new BadParcelableException(
                            "Parcel data not fully consumed, unread size: " + dataAvail);
                }
                ((SettingsCallback) this).listener.onResult(outcome);
                break;
            default:
                // Returning false reports the code as unhandled.
                return false;
        }
        return true;
    }
}
