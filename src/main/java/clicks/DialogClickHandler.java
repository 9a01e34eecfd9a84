/*
 * Each click casts target to Dialog and dismisses it, so target must be a Dialog or the click
 * throws ClassCastException.
 */
package clicks;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for a button of a custom dialog. kind is the call site's number; kind 5 (the
 * exit dialog's No) closes the dialog held in target.
 */
public final class DialogClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        ((Dialog) this.target).dismiss();
    }
}
