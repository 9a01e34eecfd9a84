package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class LogoTextBinding extends PlainBinding {

    public static final SparseIntArray viewIds;
    public long dirtyFlags = -1L;

    static {
        // Values index an array of size 3; slot 0 is the RelativeLayout cast below, so ids here
        // may use only 1 and 2.
        viewIds = new SparseIntArray();
        viewIds.put(com.calvoria.mobileaccess.R.id.logo, 1);
        viewIds.put(com.calvoria.mobileaccess.R.id.text, 2);
    }

    public LogoTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
            ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }

    // Views are looked up before the super constructor runs, so they are passed in here.
    private LogoTextBinding(DataBindingComponent bindingComponent, View root, Object[] viewResults) {
        super(bindingComponent, root);
        ((android.widget.RelativeLayout)viewResults[0]).setTag(null);
        root.setTag(com.calvoria.mobileaccess.R.id.dataBinding, this);
        synchronized(this) {
            // Bit 0x1 is the only flag this class sets; hasPendingBindings stays true until
            // executeBindings clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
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
