package app.ui2;

import app.dialog.DialogCallback;

/**
 * For dialogs that need a callback but where neither button has follow-up work.
 */
public final class EmptyDialogListener implements DialogCallback {

    @Override
    public void onPositiveClick(int requestCode) {
    }

    @Override
    public void onNegativeClick(int requestCode) {
    }
}
