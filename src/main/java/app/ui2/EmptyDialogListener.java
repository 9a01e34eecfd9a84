/*
 * Dialog callback that ignores both the result and the cancellation, for alerts needing no
 * follow-up.
 */
package app.ui2;

import app.ui.dialog.DialogCallback;

public final class EmptyDialogListener implements DialogCallback {

    @Override
    public void onPermissionDialogResult(int requestCode) {
    }

    @Override
    public void onPermissionDialogCancelled(int requestCode) {
    }
}
