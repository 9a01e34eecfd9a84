package ui.swipe;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissAccessibilityAction implements AccessibilityViewCommand {

    public final SwipeDismissBehavior behavior;
    // The behavior keeps its swipe direction private, so the copy keeps its own (the library default).
    public int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;

    @Override
    public final boolean perform(View child, CommandArguments arguments) {
        // Only when this check passes is the child dismissed and true returned. Otherwise nothing
        // changes.
        if (behavior.canSwipeDismissView(child)) {
            int layoutDirection = ViewCompat.getLayoutDirection(child);
            boolean isRtl;
            if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            boolean canSwipeRight = false;
            if ((swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) || (swipeDirection == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl)) {
                canSwipeRight = true;
            }
            int width = child.getWidth();
            int offset;
            if (canSwipeRight) {
                offset = -width;
            } else {
                offset = width;
            }
            // The child is shifted a full width out of place (left when canSwipeRight is set),
            // made fully transparent, and the behavior's listener is told it is dismissed.
            child.offsetLeftAndRight(offset);
            child.setAlpha(0.0F);
            if (behavior.getListener() != null) {
                behavior.getListener().onDismiss(child);
            }
            return true;
        }
        return false;
    }
    public SwipeDismissAccessibilityAction(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

}
