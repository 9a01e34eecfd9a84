package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.calvoria.mobileaccess.activity.SplashActivity;

import ui.NfcHomeFragment;
import app.util.MobileAccessUtils;

/**
 * One listener serves two dialogs. target must be a SplashActivity when kind is 0 and an
 * NfcHomeFragment otherwise, or the cast throws.
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public SettingsDialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 records the chosen item; any other kind opens the NFC settings.
        if (kind == 0) {
            SplashActivity activity = (SplashActivity) target;
            // which is the index of the tapped item, stored as launchState.
            activity.launchState = which;
            return;
        }

        NfcHomeFragment fragment = (NfcHomeFragment) target;
        Intent intent = new Intent("android.settings.NFC_SETTINGS");
        fragment.startActivity(intent);
        // The emulator is enabled right after the settings screen is opened, without waiting for
        // the user to switch NFC on.
        MobileAccessUtils.enableCardEmulator(fragment.hostContext);
        dialog.dismiss();
    }
}
