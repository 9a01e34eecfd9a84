/*
 * Switch preference that restyles its switch each time its row view is bound, giving it a fixed
 * size from dimension resources, a custom background drawable, and transparent thumb and track so
 * only the background shows. onBindView passes the bound view into the recursive restyleSwitches
 * search.
 */
package com.calvoria.mobileaccess.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.calvoria.mobileaccess.R;

public class MySwitchPreference extends SwitchPreference {
    public MySwitchPreference(Context context) {
        super(context);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Applies the custom look to the first Switch found in the view tree
    @SuppressLint("NewApi")
    public final void restyleSwitches(final ViewGroup v) {
        final int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = v.getChildAt(i);
            if (child instanceof Switch) {
                // The dimensions are read as pixels, cut down to int and written into the Switch's
                // existing layout params, and requestLayout then makes the new size take effect.
                final float width = getContext().getResources().getDimension(R.dimen._37sdp);
                final float height = getContext().getResources().getDimension(R.dimen._18sdp);
                ((Switch) child).getLayoutParams().height = (int) height;
                ((Switch) child).getLayoutParams().width = (int) width;

                ((Switch) child).setBackgroundResource(R.drawable.custom_switch);
                ((Switch) child).setThumbResource(R.color.transperant);
                ((Switch) child).setTrackResource(R.color.transperant);
                ((Switch) child).requestLayout();
                // This return ends only the loop of the group that holds the Switch, so a caller
                // one level up keeps scanning its later children and a Switch in another branch is
                // also restyled.
                return;
            } else if (child instanceof ViewGroup) {
                restyleSwitches((ViewGroup) child);
            }
        }
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        if (view instanceof ViewGroup) {
            restyleSwitches((ViewGroup) view);
        }
    }
}
