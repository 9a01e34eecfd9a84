/*
 * Dialog callback for NavigationActivity. Both outcomes clear updateDialogShown so the dialog can
 * be raised again. Confirming calls MobileAccessUtils.openPlayStore with the activity's activity
 * field, while cancelling ends the whole process with System.exit(0).
 */
package app.ui.listeners;

import com.calvoria.mobileaccess.activity.NavigationActivity;

import app.ui.dialog.DialogCallback;
import app.util.MobileAccessUtils;

public final class NavigationExitCallback implements DialogCallback {
    public final NavigationActivity activity;

    public NavigationExitCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDialogResult(int requestCode) {
        activity.updateDialogShown = false;
        MobileAccessUtils.openPlayStore(activity.activity);
    }

    @Override
    public final void onPermissionDialogCancelled(int requestCode) {
        activity.updateDialogShown = false;
        System.exit(0);
    }
}
