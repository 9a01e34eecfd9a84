package ui;

import android.app.Dialog;
import android.view.View;

import com.calvoria.mobileaccess.fragment.BleListFragment;

/**
 * No in the door-open dialog: closes it, so the next row tap may ask again.
 */
public final class CancelListener implements View.OnClickListener {
    public final BleListFragment fragment;
    public final Dialog dialog;

    public CancelListener(BleListFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        fragment.dialogShown = false;
    }
}
