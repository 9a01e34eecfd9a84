/*
 * Exposes five TextViews as public final fields: three labels and two value fields, tvMobileNo and
 * tvTagId. A subclass finds the views and passes them in. The parameter order of that constructor
 * decides which view lands in which field. No observable fields are tracked.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TagBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final TextView lblId;

    @NonNull
    public final TextView lblMobile;

    @NonNull
    public final TextView lblTag;

    @NonNull
    public final TextView tvMobileNo;

    @NonNull
    public final TextView tvTagId;


    public TagBinding(final Object $localFieldObject,
                      final View root_,
                      @NonNull TextView lblId,
                      @NonNull TextView lblMobile,
                      @NonNull TextView lblTag,
                      @NonNull TextView tvMobileNo,
                      @NonNull TextView tvTagId
    ) {
        // 0 matches LOCAL_FIELD_COUNT, because the binding observes no fields.
        super($localFieldObject, root_, 0);

        this.lblId = lblId;
        this.lblMobile = lblMobile;
        this.lblTag = lblTag;
        this.tvMobileNo = tvMobileNo;
        this.tvTagId = tvTagId;
    }

}
