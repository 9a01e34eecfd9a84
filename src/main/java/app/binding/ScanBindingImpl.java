/*
 * Finds the views of a RelativeLayout-rooted scanning layout by id and passes five of them to
 * ScanBinding. The static table assigns sixteen ids to slots 1 to 16. The constructor casts the
 * chosen slots, stores this binding on the root and requests one rebind. A monitor-guarded dirty
 * bit tracks whether that pass has run: it is set at construction and by invalidateAll and cleared
 * by executeBindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvoria.mobileaccess.R;

public final class ScanBindingImpl extends ScanBinding {

    /**
     * Only slots 1, 2, 3, 4 and 7 reach parent fields. The other eleven mapped views, such as
     * loNoDevice at 13, are kept in no field.
     */
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.prgs_img, 1);
        viewIds.put(R.id.loader_txt, 2);
        viewIds.put(R.id.progressBar_main, 3);
        viewIds.put(R.id.scan_fab, 4);
        viewIds.put(R.id.loScanning, 5);
        viewIds.put(R.id.tvChooseDevice, 6);
        viewIds.put(R.id.rv, 7);
        viewIds.put(R.id.loBottom, 8);
        viewIds.put(R.id.loTap, 9);
        viewIds.put(R.id.imgTap, 10);
        viewIds.put(R.id.tvTap, 11);
        viewIds.put(R.id.txtCopyright, 12);
        viewIds.put(R.id.loNoDevice, 13);
        viewIds.put(R.id.tvNoDevice, 14);
        viewIds.put(R.id.rplRetry, 15);
        viewIds.put(R.id.tvVerify, 16);
    }

    /**
     * Nonzero means a rebind is pending. The constructor replaces -1 with 0x1.
     */
    public long dirtyFlags = -1L;

    /**
     * 17 slots are asked for: the root in slot 0 plus the sixteen ids in viewIds.
     */
    public ScanBindingImpl(final DataBindingComponent $localFieldObject,
                           final View root_) {
        // The layout's views are mapped once and handed to the constructor below.
        this($localFieldObject, root_, ViewDataBinding.mapBindings($localFieldObject, root_, 17, null, ScanBindingImpl.viewIds));
    }

    private ScanBindingImpl(final DataBindingComponent $localFieldObject,
                            final View root_,
                            final Object[] bindings) {
        // Arguments follow the parent's parameter order. loaderTxt comes from slot 2 and prgsImg
        // from slot 1, so the slot numbers are not ascending. Each cast must match the real view
        // type.
        super($localFieldObject, root_, (TextView) bindings[2],
                (ImageView) bindings[1],
                (ProgressBar) bindings[3],
                (RecyclerView) bindings[7],
                (FloatingActionButton) bindings[4]
        );

        ((RelativeLayout) bindings[0]).setTag(null);

        // Stores this binding under the key the data binding library uses to look it up from the
        // root.
        root_.setTag(R.id.dataBinding, this);
        synchronized (this) {

            this.dirtyFlags = 0x1L;
        }
        // Leaves the first binding pass to the library's scheduling.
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
