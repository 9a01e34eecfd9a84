/*
 * Binds a layout with an active and an inactive tag panel, each holding an image, a title, an ID
 * label and value, and a mobile label and value. The constructor maps thirteen views through the
 * viewIds table, hands nine TextViews to the base, clears the root's lookup tag, stores itself on
 * the root and schedules a rebind. No data is bound: executeBindings only clears the dirty flag,
 * so the text views keep whatever the layout or other code puts in them.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class TagActiveInactiveBinding extends TagStatusBinding {

    public static final SparseIntArray viewIds;
    public long dirtyFlags = -1L;

    static {
        // Each entry maps a view id to its slot in the mapBindings result; slot 0 is the root
        // LinearLayout, so 13 slots cover the root and twelve ids.
        viewIds = new SparseIntArray();
        viewIds.put(com.calvoria.mobileaccess.R.id.imgTagActive, 1);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblTagActive, 2);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblIdActive, 3);
        viewIds.put(com.calvoria.mobileaccess.R.id.tvTagIdActive, 4);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblMobileActive, 5);
        viewIds.put(com.calvoria.mobileaccess.R.id.tvMobileNoActive, 6);
        viewIds.put(com.calvoria.mobileaccess.R.id.imgTagInactive, 7);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblTagInactive, 8);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblIdInactive, 9);
        viewIds.put(com.calvoria.mobileaccess.R.id.tvTagIdInactive, 10);
        viewIds.put(com.calvoria.mobileaccess.R.id.lblMobileInactive, 11);
        viewIds.put(com.calvoria.mobileaccess.R.id.tvMobileNoInactive, 12);
    }

    public TagActiveInactiveBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
            ViewDataBinding.mapBindings(bindingComponent, root, 13, null, viewIds));
    }

    // Views are looked up before the super constructor runs, so they are passed in here.
    private TagActiveInactiveBinding(DataBindingComponent bindingComponent, View root, Object[] viewResults) {
        // Slots follow the viewIds table, but the arguments follow the base constructor's order,
        // e.g. slot 6 (tvMobileNoActive) becomes mobileActiveValue and slot 4 becomes
        // tagIdActiveValue.
        super(bindingComponent, root, (android.widget.TextView) viewResults[3],
                (android.widget.TextView) viewResults[9], (android.widget.TextView) viewResults[5],
                (android.widget.TextView) viewResults[11], (android.widget.TextView) viewResults[2],
                (android.widget.TextView) viewResults[8], (android.widget.TextView) viewResults[6],
                (android.widget.TextView) viewResults[4], (android.widget.TextView) viewResults[10]);
        ((android.widget.LinearLayout)viewResults[0]).setTag(null);
        // Storing the binding on the root lets DataBindingUtil.getBinding find it later.
        root.setTag(com.calvoria.mobileaccess.R.id.dataBinding, this);
        synchronized(this) {
            // Only bit 0x1 is used; hasPendingBindings reports true until executeBindings
            // clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        // With no variables to apply, binding just marks the state clean, which is what
        // hasPendingBindings then reports.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The single bit is set again so that hasPendingBindings returns true until the
            // scheduled pass runs.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return true;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
