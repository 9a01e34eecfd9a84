/*
 * Binds the views of a layout rooted in a ScrollView to the fields of AboutBinding. The static
 * viewIds table tells the library's mapBindings which array slot each view fills. The private
 * constructor casts chosen slots into the parent's fields, tags the root with this binding and
 * asks for a first rebind. The only state is one dirty bit, guarded by this object's monitor:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvoria.mobileaccess.R;

public final class AboutBindingImpl extends AboutBinding {

    /**
     * Maps each view id in the layout to its slot in the bindings array. Slot 0 is not listed
     * because the root goes there. Indices must stay unique and below the 24 passed to
     * mapBindings.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.loVersionHeader, 1);
        viewIds.put(R.id.lblVersion, 2);
        viewIds.put(R.id.imgVersion, 3);
        viewIds.put(R.id.loVersionContent, 4);
        viewIds.put(R.id.tvVersion, 5);
        viewIds.put(R.id.rplUpdate, 6);
        viewIds.put(R.id.tvVerify, 7);
        viewIds.put(R.id.loDeveloperHeader, 8);
        viewIds.put(R.id.lblDeveloper, 9);
        viewIds.put(R.id.imgDeveloper, 10);
        viewIds.put(R.id.loDeveloperContent, 11);
        viewIds.put(R.id.loDisclaimerHeader, 12);
        viewIds.put(R.id.lblDisclaimer, 13);
        viewIds.put(R.id.imgDisclaimer, 14);
        viewIds.put(R.id.loDisclaimerContent, 15);
        viewIds.put(R.id.loPrivacyPolicyHeader, 16);
        viewIds.put(R.id.lblPrivacyPolicy, 17);
        viewIds.put(R.id.imgPrivacyPolicy, 18);
        viewIds.put(R.id.loPrivacyPolicyContent, 19);
        viewIds.put(R.id.loTermsConditionHeader, 20);
        viewIds.put(R.id.lblTermsCondition, 21);
        viewIds.put(R.id.imgTermsCondition, 22);
        viewIds.put(R.id.loTermsConditionContent, 23);
    }

    /**
     * A nonzero value means a rebind is pending. The constructor replaces the all-ones start value
     * with 0x1.
     */
    public long dirtyFlags = -1L;

    /**
     * 24 slots are asked for, which is the root in slot 0 plus the 23 ids in viewIds.
     */
    public AboutBindingImpl(final DataBindingComponent $localFieldObject,
                            final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 24, null, AboutBindingImpl.viewIds));
    }

    private AboutBindingImpl(final DataBindingComponent $localFieldObject,
                             final View root_,
                             final Object[] bindings) {
        // Each cast must match the type of the view whose id maps to that slot, or a
        // ClassCastException is thrown. The argument order must match the parent's constructor
        // parameters.
        super($localFieldObject, root_, (ImageView) bindings[10],
                (ImageView) bindings[14],
                (ImageView) bindings[18],
                (ImageView) bindings[22],
                (ImageView) bindings[3],
                (TextView) bindings[9],
                (TextView) bindings[13],
                (TextView) bindings[17],
                (TextView) bindings[21],
                (TextView) bindings[2],
                (LinearLayout) bindings[11],
                (RelativeLayout) bindings[8],
                (LinearLayout) bindings[15],
                (RelativeLayout) bindings[12],
                (LinearLayout) bindings[19],
                (RelativeLayout) bindings[16],
                (LinearLayout) bindings[23],
                (RelativeLayout) bindings[20],
                (LinearLayout) bindings[4],
                (RelativeLayout) bindings[1],
                (LinearLayout) bindings[6],
                (ScrollView) bindings[0],
                (TextView) bindings[7],
                (TextView) bindings[5]
        );

        ((ScrollView) bindings[0]).setTag(null);

        // Stores this binding on the root under R.id.dataBinding, the key the data binding library
        // uses to find a view's binding.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            this.dirtyFlags = 0x1L;
        }
        // Hands the first binding pass to the library's scheduling rather than running it inside
        // the constructor.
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
