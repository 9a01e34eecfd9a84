/*
 * Gives a view binding that holds only its root, with zero observed fields and no view fields.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PlainBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;


    public PlainBinding(final Object $localFieldObject,
                        final View root_
    ) {
        super($localFieldObject, root_, 0);

    }

}
