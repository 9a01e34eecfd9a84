/*
 * Applies the user's connection choice on SplashActivity when the dialog is confirmed, then always
 * moves on through proceedToNextScreen. launchState holds the index of the selected item, as
 * recorded by SettingsDialogClickListener. A value of 0 stores NFC in preferences and enables card
 * emulation; any other value stores Bluetooth.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.activity.SplashActivity;

import app.util.MobileAccessUtils;

public final class SplashNfcDialogClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashNfcDialogClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity.launchState == 0) {

            activity.prefs.putBoolean(activity.getString(R.string.pref_nfc), true);
            activity.prefs.putBoolean(activity.getString(R.string.pref_bluetooth), false);
            activity.prefs.putString("USER_DATA_SELECTION", "NFC");

            NfcAdapter nfcAdpt = activity.nfcAdapter;

            // If the device has an adapter that is switched off, the NFC settings screen opens
            // first. Card emulation is enabled in both branches, including when no adapter exists.
            if (nfcAdpt != null && !nfcAdpt.isEnabled()) {

                Intent intent = new Intent("android.settings.NFC_SETTINGS");
                activity.startActivity(intent);
                MobileAccessUtils.enableCardEmulator(activity);
            } else {
                MobileAccessUtils.enableCardEmulator(activity);
            }
        } else {
            activity.prefs.putBoolean(activity.getString(R.string.pref_nfc), false);
            activity.prefs.putBoolean(activity.getString(R.string.pref_bluetooth), true);
            activity.prefs.putString("USER_DATA_SELECTION", "BLUETOOTH");
        }

        activity.proceedToNextScreen();
    }
}
