/*
 * Dialog callback for VerifactionActivity. Both outcomes clear updatePrompted so the prompt may
 * show again. Confirming calls MobileAccessUtils.openPlayStore with the activity's activity field,
 * while cancelling ends the process through System.exit(0).
 */
package app.ui.listeners;

import com.calvoria.mobileaccess.activity.VerifactionActivity;

import app.ui.dialog.DialogCallback;
import app.util.MobileAccessUtils;

public final class VerificationExitCallback implements DialogCallback {
    public final VerifactionActivity activity;

    public VerificationExitCallback(VerifactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDialogResult(int requestCode) {
        activity.updatePrompted = false;
        MobileAccessUtils.openPlayStore(activity.activity);
    }

    @Override
    public final void onPermissionDialogCancelled(int requestCode) {
        activity.updatePrompted = false;
        System.exit(0);
    }
}
