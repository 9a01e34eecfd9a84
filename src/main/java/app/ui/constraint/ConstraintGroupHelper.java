package app.ui.constraint;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds a progress value plus the ignoreSize and ignoreVisibility flags read from layout
 * attributes.
 */
public final class ConstraintGroupHelper extends androidx.constraintlayout.widget.a_2 implements s.d_2.c {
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
     * Stores progress, then collects views. When c is positive, the first c ids in b are looked up
     * in the parent; otherwise the parent's children are scanned.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (c > 0) {
            // The parent must be a ConstraintLayout on this path or the cast throws.
            ConstraintLayout parent = (ConstraintLayout) this.getParent();
            View[] cached = this.h;
            // h is reallocated only when it is missing or its length differs from c, so repeated
            // calls reuse the array.
            if (cached == null || cached.length != c) {
                this.h = new View[c];
            }

            for (int index = 0; index < c; index++) {
                int id = b[index];
                this.h[index] = parent.b.get(id);
            }

            this.views = this.h;

            for (int i = 0; i < c; ++i) {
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

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void i(AttributeSet attrs) {
        super.i(attrs);
        // Null attrs leave both flags at their current values, which are false after construction.
        if (attrs != null) {
            TypedArray array = this.getContext().obtainStyledAttributes(attrs, p2.a_2.V);
            int n = array.getIndexCount();

            for (int i = 0; i < n; ++i) {
                int attr = array.getIndex(i);
                // Styleable index 1 sets ignoreVisibility and 0 sets ignoreSize. Other indices are
                // skipped, and current values serve as defaults.
                if (attr == 1) {
                    this.ignoreVisibility = array.getBoolean(attr, this.ignoreVisibility);
                } else if (attr == 0) {
                    this.ignoreSize = array.getBoolean(attr, this.ignoreSize);
                }
            }

            // After recycle the TypedArray must not be read.
            array.recycle();
        }
    }
}
