/*
 * Confirmation on this SplashActivity dialog finishes the activity together with those below it in
 * the task, then terminates the process with System.exit(0). Cancelling is a no-op.
 */
package app.ui.listeners;

import com.calvoria.mobileaccess.activity.SplashActivity;

import app.ui.dialog.DialogCallback;

public final class SplashExitCallback implements DialogCallback {
    public final SplashActivity activity;

    public SplashExitCallback(SplashActivity activity) {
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
