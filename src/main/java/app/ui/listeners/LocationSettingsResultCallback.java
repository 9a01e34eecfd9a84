package app.ui.listeners;

import android.app.PendingIntent;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.calvoria.mobileaccess.activity.NavigationActivity;

import j2.l;

/**
 * Handles the result of a location-settings check. It logs when settings are satisfied or cannot
 * be fixed, and launches the system resolution dialog when one is offered.
 */
public final class LocationSettingsResultCallback implements h2.j_2 {
    public final NavigationActivity activity;

    public LocationSettingsResultCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(h2.i_2 result) {
        Status status = ((v2.c) result).b;
        String msg;
        switch (status.c_3) {
            case LocationSettingsStatusCodes.SUCCESS:
                msg = "All location settings are satisfied.";
                Log.i("NavActivity", msg);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("NavActivity", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                // msg is logged only if launching the resolution throws, because both the
                // null-intent path and the successful launch return early.
                msg = "PendingIntent unable to execute request.";

                try {
                    ComponentActivity host = activity;
                    PendingIntent pendingIntent = status.e;
                    if (pendingIntent == null) {
                        return;
                    }

                    l.d(pendingIntent);
                    // Request code 1 is what identifies this resolution's result when it comes
                    // back to the activity.
                    host.startIntentSenderForResult(pendingIntent.getIntentSender(), 1, null, 0, 0, 0);

                    return;
                } catch (Exception ignored) {
                }
                Log.i("NavActivity", msg);
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                msg = "Location settings are inadequate, and cannot be fixed here. Dialog not created.";
                Log.i("NavActivity", msg);
                break;
        }
    }
}
