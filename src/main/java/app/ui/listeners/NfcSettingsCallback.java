/*
 * Dialog callback for NavigationActivity that turns host card emulation off on confirmation. It
 * queries the AIDs registered for HostCardEmulatorService in the "other" category, stores false
 * under the pref_nfc key and calls MobileAccessUtils.disableCardEmulator. Cancelling leaves
 * everything unchanged.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;

import com.calvoria.mobileaccess.R;
import com.calvoria.mobileaccess.activity.NavigationActivity;
import com.calvoria.mobileaccess.service.HostCardEmulatorService;

import app.ui.dialog.DialogCallback;
import app.util.MobileAccessUtils;

public final class NfcSettingsCallback implements DialogCallback {
    public final NavigationActivity activity;

    public NfcSettingsCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDialogResult(int requestCode) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        CardEmulation cardEmulation = CardEmulation.getInstance(nfcAdapter);
        // The component is named by the service's canonical class name, so it must match the
        // service class exactly.
        ComponentName componentName = new ComponentName(activity, HostCardEmulatorService.class.getCanonicalName());
        cardEmulation.getAidsForService(componentName, "other");
        activity.prefs.putBoolean(activity.getString(R.string.pref_nfc), false);
        MobileAccessUtils.disableCardEmulator(activity);
    }

    @Override
    public final void onPermissionDialogCancelled(int requestCode) {
    }
}
