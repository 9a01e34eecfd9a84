/*
 * Finds the views of a ConstraintLayout-rooted code-entry layout by id and passes seven of them to
 * OtpBinding. Construction maps the views into a 10-slot array, stores this binding on the root
 * and requests a first rebind. The only state is a dirty bit under this object's monitor:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;
import com.calvoria.mobileaccess.R;

public final class OtpBindingImpl extends OtpBinding {

    public static final SparseIntArray viewIds;

    static {
        // Nine ids fill slots 1 to 9. imgLogo at 1 and lblResend at 4 are mapped but not kept in
        // any field.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imgLogo, 1);
        viewIds.put(R.id.tvWrongOtp, 2);
        viewIds.put(R.id.pinView, 3);
        viewIds.put(R.id.lblResend, 4);
        viewIds.put(R.id.rplResend, 5);
        viewIds.put(R.id.loTimer, 6);
        viewIds.put(R.id.tvTimer, 7);
        viewIds.put(R.id.rplVerify, 8);
        viewIds.put(R.id.tvVerify, 9);
    }

    public long dirtyFlags = -1L;

    /**
     * 10 slots are asked for: the root in slot 0 plus nine mapped ids.
     */
    public OtpBindingImpl(final DataBindingComponent $localFieldObject,
                          final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 10, null, OtpBindingImpl.viewIds));
    }

    private OtpBindingImpl(final DataBindingComponent $localFieldObject,
                           final View root_,
                           final Object[] bindings) {
        // The slots follow the parent's parameter order, not slot order. For example, loTimer
        // comes from slot 6 and pinView from slot 3. Each cast must match the real view type.
        super($localFieldObject, root_, (LinearLayout) bindings[6],
                (PinView) bindings[3],
                (LinearLayout) bindings[5],
                (LinearLayout) bindings[8],
                (TextView) bindings[7],
                (TextView) bindings[9],
                (TextView) bindings[2]
        );

        ((ConstraintLayout) bindings[0]).setTag(null);

        // The data binding library finds this binding on the root under this key.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            this.dirtyFlags = 0x1L;
        }
        // The first pass runs when the library schedules it, not inside the constructor.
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
