/*
 * Finds the views of a ConstraintLayout-rooted layout by id and keeps two of them,
 * etInvitationCode and rplVerify, as InvitationBinding fields. Construction maps the views, stores
 * this binding on the root and requests a first rebind. A single dirty bit under this object's
 * monitor tracks whether that rebind is still pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class InvitationBindingImpl extends InvitationBinding {

    /**
     * Nine ids map to slots 1 to 9. Only slot 3, the EditText, and slot 8, the LinearLayout, reach
     * the parent. The rest are mapped but kept in no field.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imgLogo, 1);
        viewIds.put(R.id.tvWrongCode, 2);
        viewIds.put(R.id.etInvitationCode, 3);
        viewIds.put(R.id.input_layout_security_code, 4);
        viewIds.put(R.id.etSecurityCode, 5);
        viewIds.put(R.id.input_mobile, 6);
        viewIds.put(R.id.etMobile, 7);
        viewIds.put(R.id.rplVerify, 8);
        viewIds.put(R.id.rplResend, 9);
    }

    /**
     * Nonzero means pending. The start value of -1 is replaced by 0x1 before the constructor
     * returns.
     */
    public long dirtyFlags = -1L;

    /**
     * 10 slots are asked for: the root in slot 0 plus the nine ids in viewIds.
     */
    public InvitationBindingImpl(final DataBindingComponent $localFieldObject,
                                 final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 10, null, InvitationBindingImpl.viewIds));
    }

    private InvitationBindingImpl(final DataBindingComponent $localFieldObject,
                                  final View root_,
                                  final Object[] bindings) {
        // The casts must match the real view types at slots 3 and 8, or construction throws
        // ClassCastException.
        super($localFieldObject, root_, (EditText) bindings[3],
                (LinearLayout) bindings[8]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        // R.id.dataBinding is the key under which the library looks up a view's binding.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            this.dirtyFlags = 0x1L;
        }
        // Asks the library to run executeBindings for the first pass.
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
