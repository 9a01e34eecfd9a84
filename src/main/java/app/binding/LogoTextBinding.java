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
            ViewDataBinding.p0(root, 3, viewIds));
    }

    // Views are looked up before the super constructor runs, so they are passed in here.
    private LogoTextBinding(DataBindingComponent bindingComponent, View root, Object[] viewResults) {
        super(bindingComponent, root);
        ((android.widget.RelativeLayout)viewResults[0]).setTag(null);
        root.setTag(com.calvoria.mobileaccess.R.id.dataBinding, this);
        synchronized(this) {
            // Bit 0x1 is the only flag this class sets; n0 stays true until m0 clears it.
            dirtyFlags = 0x1L;
        }
        q0();
    }

    @Override
    public final void m0() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean n0() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
}
