/*
 * Keeps one TextView, tvMessage, as a public final field taken from the subclass constructor. The
 * binding observes no fields, so it passes 0 to the parent.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MessageBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final TextView tvMessage;


    public MessageBinding(final Object $localFieldObject,
                          final View root_,
                          @NonNull TextView tvMessage
    ) {
        super($localFieldObject, root_, 0);

        this.tvMessage = tvMessage;
    }

}
