/*
 * Finds the views of a LinearLayout-rooted layout by id and fills ButtonsBinding's two fields from
 * them. The binding has no variables. Its one dirty bit is set on construction and by
 * invalidateAll, and cleared by executeBindings, all under this object's monitor.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class ButtonsBindingImpl extends ButtonsBinding {

    /**
     * tvMessage takes slot 1 but is not passed to the parent, so no field exposes it. Slots 2 and
     * 3 become rplNo and rplYes.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.tvMessage, 1);
        viewIds.put(R.id.rplNo, 2);
        viewIds.put(R.id.rplYes, 3);
    }

    public long dirtyFlags = -1L;

    /**
     * 4 slots are asked for: the root plus three mapped ids.
     */
    public ButtonsBindingImpl(final DataBindingComponent $localFieldObject,
                              final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 4, null, ButtonsBindingImpl.viewIds));
    }

    private ButtonsBindingImpl(final DataBindingComponent $localFieldObject,
                               final View root_,
                               final Object[] bindings) {
        // The slot order here must follow the parent's parameter order, with rplNo before rplYes.
        super($localFieldObject, root_, (LinearLayout) bindings[2],
                (LinearLayout) bindings[3]
        );

        ((LinearLayout) bindings[0]).setTag(null);

        // Lets the data binding library find this binding again from the root view.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            // Marks the first bind as pending before requestRebind runs.
            this.dirtyFlags = 0x1L;
        }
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
