/*
 * Abstract base that exposes the TextViews of an active/inactive tag layout as public final
 * fields. A subclass maps the views and passes them in, and the constructor stores each one once.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TagStatusBinding extends ViewDataBinding {

    /**
     * Passed to ViewDataBinding as the local field count, so no observable fields are tracked.
     */
    public static final int NO_FLAGS = 0;
    public final TextView idActiveLabel;
    public final TextView idInactiveLabel;
    public final TextView mobileActiveLabel;
    public final TextView mobileActiveValue;
    public final TextView mobileInactiveLabel;
    public final TextView tagActiveLabel;
    public final TextView tagIdActiveValue;
    public final TextView tagIdInactiveValue;
    public final TextView tagInactiveLabel;

    /**
     * The parameter order differs from the field order, so callers must follow this signature; for
     * instance, the seventh argument is mobileActiveValue and the last is tagIdInactiveValue.
     */
    public TagStatusBinding(Object component, View root, TextView idActiveLabel,
                            TextView idInactiveLabel, TextView mobileActiveLabel, TextView mobileInactiveLabel,
                            TextView tagActiveLabel, TextView tagInactiveLabel, TextView mobileActiveValue,
                            TextView tagIdActiveValue, TextView tagIdInactiveValue) {
        super(component, root, NO_FLAGS);
        this.idActiveLabel = idActiveLabel;
        this.idInactiveLabel = idInactiveLabel;
        this.mobileActiveLabel = mobileActiveLabel;
        this.mobileInactiveLabel = mobileInactiveLabel;
        this.tagActiveLabel = tagActiveLabel;
        this.tagInactiveLabel = tagInactiveLabel;
        this.mobileActiveValue = mobileActiveValue;
        this.tagIdActiveValue = tagIdActiveValue;
        this.tagIdInactiveValue = tagIdInactiveValue;
    }
}
