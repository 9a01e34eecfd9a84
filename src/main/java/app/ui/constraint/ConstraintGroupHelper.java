/*
 * Reads two boolean flags from the MotionHelper styleable when inflated and gathers the views it
 * refers to each time progress changes. init fills ignoreSize and ignoreVisibility. setProgress
 * records the value that getProgress returns. It then resolves the referenced views through the
 * parent ConstraintLayout when ids were assigned, or walks every child of the parent when none
 * were. The views array is shared state, refreshed on each setProgress call.
 */
package app.ui.constraint;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.R;

public final class ConstraintGroupHelper extends ConstraintHelper {
    public View[] views;
    public float progress;
    public boolean ignoreSize;
    public boolean ignoreVisibility;

    protected ConstraintGroupHelper() {
        super(null);
    }

    public float getProgress() {
        return this.progress;
    }

    /**
     * Stores progress, then collects views. When mCount is positive, the first mCount ids in mIds
     * are looked up in the parent; otherwise the parent's children are scanned.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (mCount > 0) {
            // The cast assumes the helper sits directly inside a ConstraintLayout; any other
            // parent makes it throw ClassCastException.
            ConstraintLayout parent = (ConstraintLayout) this.getParent();
            // getViews reuses its array unless the id count changed.
            this.views = getViews(parent);

            for (int i = 0; i < mCount; ++i) {
                View view = this.views[i];
            }
        } else {
            ViewGroup parent = (ViewGroup) this.getParent();
            int count = parent.getChildCount();

            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                if (child instanceof ConstraintGroupHelper) {
                }
            }
        }
    }

    public final void a() {
    }

    public final void b() {
    }

    @Override
    public final void init(AttributeSet attrs) {
        super.init(attrs);
        // With null attrs, both flags stay at their field default of false.
        if (attrs != null) {
            TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.MotionHelper);
            int n = array.getIndexCount();

            for (int i = 0; i < n; ++i) {
                int attr = array.getIndex(i);
                // attr is a position within the styleable array: 1 sets ignoreVisibility and 0
                // sets ignoreSize. Each read falls back to the field's current value.
                if (attr == 1) {
                    this.ignoreVisibility = array.getBoolean(attr, this.ignoreVisibility);
                } else if (attr == 0) {
                    this.ignoreSize = array.getBoolean(attr, this.ignoreSize);
                }
            }

            // Recycling hands the TypedArray back to the framework, so it must not be read after
            // this call.
            array.recycle();
        }
    }
}
