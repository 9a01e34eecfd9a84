package ui;

import android.app.Dialog;
import android.view.View;

import app.prefs.AppPreferences;

/**
 * The exit dialog's Yes: records EXITED_FROM_APP, closes the dialog and ends the process, as the
 * second back press does.
 */
public final class ExitConfirmClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final AppPreferences prefs;

    public ExitConfirmClickListener(Dialog dialog, AppPreferences prefs) {
        this.dialog = dialog;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View view) {
        prefs.putBoolean("EXITED_FROM_APP", true);
        dialog.dismiss();
        System.exit(0);
    }
}
