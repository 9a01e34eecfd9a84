/*
 * Handles the result of a location-settings check for NavigationActivity. It logs the status and,
 * when the user can fix the settings, launches the resolution the status carries, so the activity
 * receives the answer as an activity result with request code 1. Status codes other than the three
 * handled cases leave the switch with no action.
 */
package app.ui.listeners;

import android.app.PendingIntent;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.calvoria.mobileaccess.activity.NavigationActivity;

public final class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {
    public final NavigationActivity activity;

    public LocationSettingsResultCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        String msg;
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                msg = "All location settings are satisfied.";
                Log.i("NavActivity", msg);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("NavActivity", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                msg = "PendingIntent unable to execute request.";

                try {
                    ComponentActivity host = activity;
                    PendingIntent pendingIntent = status.getResolution();
                    // With no resolution attached, the method returns silently and skips the
                    // failure log below.
                    if (pendingIntent == null) {
                        return;
                    }

                    // The activity's result handler must match request code 1. A successful launch
                    // returns before the failure log is reached.
                    host.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0);

                    return;
                } catch (Exception ignored) {
                }
                // Reached only when launching the resolution threw an exception, so the failure
                // message is logged here.
                Log.i("NavActivity", msg);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                msg = "Location settings are inadequate, and cannot be fixed here. Dialog not created.";
                Log.i("NavActivity", msg);
                break;
        }
    }
}
