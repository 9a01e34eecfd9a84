/*
 * Finds the views of a ConstraintLayout-rooted layout by id and passes five TextViews to
 * TagBinding. Construction maps nine ids into a 10-slot array, stores this binding on the root
 * view and requests a first rebind. A dirty bit under this object's monitor records whether the
 * rebind is due. invalidateAll sets it and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class TagBindingImpl extends TagBinding {

    /**
     * Slots 1 to 4, imgLogo, imgSuccess, rplResend and imgTag, are mapped but kept in no field.
     * Only slots 5 to 9 reach the parent.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imgLogo, 1);
        viewIds.put(R.id.imgSuccess, 2);
        viewIds.put(R.id.rplResend, 3);
        viewIds.put(R.id.imgTag, 4);
        viewIds.put(R.id.lblTag, 5);
        viewIds.put(R.id.lblId, 6);
        viewIds.put(R.id.tvTagId, 7);
        viewIds.put(R.id.lblMobile, 8);
        viewIds.put(R.id.tvMobileNo, 9);
    }

    public long dirtyFlags = -1L;

    /**
     * 10 slots are asked for: the root plus nine mapped ids.
     */
    public TagBindingImpl(final DataBindingComponent $localFieldObject,
                          final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 10, null, TagBindingImpl.viewIds));
    }

    private TagBindingImpl(final DataBindingComponent $localFieldObject,
                           final View root_,
                           final Object[] bindings) {
        // The order follows the parent's parameters, not slot order. lblId comes from slot 6 and
        // lblTag from slot 5.
        super($localFieldObject, root_, (TextView) bindings[6],
                (TextView) bindings[8],
                (TextView) bindings[5],
                (TextView) bindings[9],
                (TextView) bindings[7]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        // The data binding library reads a root view's binding from this key.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            this.dirtyFlags = 0x1L;
        }
        // The first pass runs when the library schedules executeBindings.
        this.requestRebind();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {

            this.dirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return (0 != this.dirtyFlags);
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        this.requestRebind();
    }

    @Override
    public final boolean setVariable(final int variableId, final Object variable) {
        // The layout declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
