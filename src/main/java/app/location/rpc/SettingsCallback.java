/*
 * Keeps the ResultCallback that LocationSettingsResult values are meant for; the binder side comes
 * from SettingsCallbackStub, and this class adds only the field.
 */
package app.location.rpc;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * Callback binder of a settings request: the result it receives goes to listener.
 */
public final class SettingsCallback extends SettingsCallbackStub {
    public final ResultCallback<LocationSettingsResult> listener;

    public SettingsCallback(ResultCallback<LocationSettingsResult> listener) {
        this.listener = listener;
    }
}
