/*
 * Maps the views of a ConstraintLayout-rooted layout and wraps them in a LogoBinding, which keeps
 * no view fields. Construction stores this binding on the root and requests one rebind. The dirty
 * bit guarded by the monitor records whether that pass has run.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class LogoBindingImpl extends LogoBinding {

    /**
     * imgLogo fills slot 1. It is mapped but not handed to the parent, so no field holds it.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imgLogo, 1);
    }

    public long dirtyFlags = -1L;

    /**
     * 2 slots are asked for: the root in slot 0 and imgLogo in slot 1.
     */
    public LogoBindingImpl(final DataBindingComponent $localFieldObject,
                           final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 2, null, LogoBindingImpl.viewIds));
    }

    private LogoBindingImpl(final DataBindingComponent $localFieldObject,
                            final View root_,
                            final Object[] bindings) {
        // Only the component and root are passed up, because LogoBinding takes no views.
        super($localFieldObject, root_
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        // Stores this binding under the key the data binding library reads from a root view.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            // 0x1 marks the first pass as pending until executeBindings clears it.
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
