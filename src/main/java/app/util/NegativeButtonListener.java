/*
 * Negative-button handler for dialogs from MobileAccessUtils.showAlertDialog: with no callback it
 * just dismisses the dialog, otherwise it reports the stored buttonId to
 * onPermissionDialogCancelled.
 */
package app.util;

import android.content.DialogInterface;

import app.ui.dialog.DialogCallback;

public final class NegativeButtonListener implements DialogInterface.OnClickListener {

    public final DialogCallback callback;

    public final int buttonId;


    public NegativeButtonListener(DialogCallback callback, int buttonId) {
        this.callback = callback;
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback == null) {
            dialog.dismiss();
        } else {
            callback.onPermissionDialogCancelled(buttonId);
        }
    }
}
