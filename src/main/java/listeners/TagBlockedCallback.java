package listeners;

import com.calvoria.mobileaccess.activity.NavigationActivity;
import com.calvoria.mobileaccess.activity.VerifactionActivity;

import app.ui.dialog.DialogCallback;
import app.util.MobileAccessUtils;

/**
 * Handles the "Tag Blocked" alert. OK clears the task and goes back to the invitation-code
 * screen; the phone is already marked unverified by then.
 */
public final class TagBlockedCallback implements DialogCallback {
    public final NavigationActivity activity;

    public TagBlockedCallback(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDialogResult(int requestCode) {
        MobileAccessUtils.launchActivity(activity, VerifactionActivity.class, true, true);
    }

    @Override
    public final void onPermissionDialogCancelled(int requestCode) {
    }
}
