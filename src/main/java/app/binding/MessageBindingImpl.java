/*
 * Maps the views of a LinearLayout-rooted layout by id and gives MessageBinding its tvMessage
 * field. Construction stores this binding on the root and requests a rebind. A monitor-guarded
 * dirty bit, cleared by executeBindings, tracks whether that rebind is still due.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class MessageBindingImpl extends MessageBinding {

    /**
     * imgResult fills slot 1 and is kept in no field. tvMessage fills slot 2 and becomes the
     * parent's field.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imgResult, 1);
        viewIds.put(R.id.tvMessage, 2);
    }

    public long dirtyFlags = -1L;

    /**
     * 3 slots are asked for: the root plus two mapped ids.
     */
    public MessageBindingImpl(final DataBindingComponent $localFieldObject,
                              final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 3, null, MessageBindingImpl.viewIds));
    }

    private MessageBindingImpl(final DataBindingComponent $localFieldObject,
                               final View root_,
                               final Object[] bindings) {
        // The cast at slot 2 must match the view's real type, or construction throws
        // ClassCastException.
        super($localFieldObject, root_, (TextView) bindings[2]
        );

        ((LinearLayout) bindings[0]).setTag(null);

        // Lets the data binding library find this binding from its root view.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            // Marks the first pass as pending until executeBindings clears it.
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
