/*
 * One method per outcome; implementers tell dialogs apart by the requestCode each one receives.
 */
package app.ui.dialog;

/**
 * Gets the buttons of MobileAccessUtils.showAlertDialog, with the id the dialog was shown with.
 */
public interface DialogCallback {
    void onPermissionDialogResult(int requestCode);

    void onPermissionDialogCancelled(int requestCode);
}
