/*
 * Holds two LinearLayouts, rplNo and rplYes, as public final fields, so callers can reach them
 * without looking them up. A subclass finds the views and passes them in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ButtonsBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final LinearLayout rplNo;

    @NonNull
    public final LinearLayout rplYes;


    public ButtonsBinding(final Object $localFieldObject,
                          final View root_,
                          @NonNull LinearLayout rplNo,
                          @NonNull LinearLayout rplYes
    ) {
        // The 0 matches LOCAL_FIELD_COUNT, because no observable fields are tracked.
        super($localFieldObject, root_, 0);

        this.rplNo = rplNo;
        this.rplYes = rplYes;
    }

}
