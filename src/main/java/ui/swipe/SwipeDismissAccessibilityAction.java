package ui.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import views.ViewHelper;

import accessibility.ViewCommand;

public final class SwipeDismissAccessibilityAction implements ViewCommand {

    public final SwipeDismissBehavior behavior;

    @Override
    public final boolean performDismiss(View child) {
        var behavior = this.behavior;
        // Only when this check passes is the child moved and true returned. Otherwise nothing
        // changes.
        if (behavior.s(child)) {
            int layoutDirection = ViewHelper.DirectionApi.getLayoutDirection(child);
            boolean isRtl;
            // 1 is View.LAYOUT_DIRECTION_RTL.
            if (layoutDirection == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            boolean canSwipeRight = false;
            if ((behavior.d == 0 && isRtl) || (behavior.d == 1 && !isRtl)) {
                canSwipeRight = true;
            }
            int width = child.getWidth();
            int offset;
            if (canSwipeRight) {
                offset = -width;
            } else {
                offset = width;
            }
            // The child is shifted a full width out of place (left when canSwipeRight is set) and
            // made fully transparent.
            child.offsetLeftAndRight(offset);
            child.setAlpha(0.0F);
            return true;
        }
        return false;
    }
    public SwipeDismissAccessibilityAction(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

}
