/*
 * Dialog callback for SplashActivity whose confirmation closes the app. finishAffinity finishes
 * this activity and those beneath it in the task, then System.exit(0) ends the process. Cancelling
 * does nothing.
 */
package app.ui.listeners;

import com.calvoria.mobileaccess.activity.SplashActivity;

import app.ui.dialog.DialogCallback;

public final class SplashBackExitCallback implements DialogCallback {
    public final SplashActivity activity;

    public SplashBackExitCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDialogResult(int requestCode) {
        activity.finishAffinity();
        System.exit(0);
    }

    @Override
    public final void onPermissionDialogCancelled(int requestCode) {
    }
}
