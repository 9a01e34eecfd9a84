/*
 * Dialog callback for OtpActivity. Both outcomes clear updatePrompted so the prompt can appear
 * again. Confirming calls MobileAccessUtils.openPlayStore with the activity's activity field, and
 * cancelling terminates the process with System.exit(0).
 */
package app.ui.listeners;

import com.calvoria.mobileaccess.activity.OtpActivity;

import app.ui.dialog.DialogCallback;
import app.util.MobileAccessUtils;

public final class OtpExitCallback implements DialogCallback {
    public final OtpActivity activity;

    public OtpExitCallback(OtpActivity activity) {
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
