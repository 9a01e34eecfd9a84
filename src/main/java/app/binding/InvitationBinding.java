/*
 * Exposes the invitation code EditText and the rplVerify LinearLayout as public final fields,
 * taken from the subclass constructor. No observable fields are tracked. That is why the count
 * passed up is 0.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class InvitationBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final EditText etInvitationCode;

    @NonNull
    public final LinearLayout rplVerify;


    public InvitationBinding(final Object $localFieldObject,
                             final View root_,
                             @NonNull EditText etInvitationCode,
                             @NonNull LinearLayout rplVerify
    ) {
        // The 0 is the number of observed local fields and matches LOCAL_FIELD_COUNT.
        super($localFieldObject, root_, 0);

        this.etInvitationCode = etInvitationCode;
        this.rplVerify = rplVerify;
    }

}
