/*
 * Recomputes a NavigationView's inset drawing after every global layout, based on its on-screen
 * position. When the view moves to or from the top edge, the menu's top padding is reset, and the
 * top scrim is set on every pass. The bottom scrim and the right-edge flag need window bounds from
 * the hosting activity, so they are updated only when one is found through the context chain.
 */
package app.ui.insets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

public final class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NavigationView navigationView;
    // The library keeps these private (or lacks them), so the copy keeps its own: the screen
    // location (location[0] is x, location[1] is y), the menu's at-top state, the edge flags it sets, and the
    // two scrim switches. The library starts the at-top state and both switches on.
    public final int[] location = new int[2];
    public boolean atTop = true;
    public boolean drawLeftInsetForeground;
    public boolean drawRightInsetForeground;
    public boolean topInsetScrimEnabled = true;
    public boolean bottomInsetScrimEnabled = true;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onGlobalLayout() {
        // Writes the screen position into location: location[0] is x, location[1] is y.
        navigationView.getLocationOnScreen(location);
        boolean atTop = location[1] == 0;
        // Padding changes only when top-ness flips, so layouts that leave it unchanged do not
        // rewrite it.
        if (this.atTop != atTop) {
            this.atTop = atTop;
            // The system window top inset pads the menu only when there is no header and the view
            // is at the top edge. For example, an inset of 63 px gives top padding 63, while any
            // other case sets 0 and keeps the bottom padding.
            boolean padHeader = navigationView.getHeaderCount() == 0 && this.atTop;
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(navigationView);
            int systemWindowInsetTop = insets == null ? 0 : insets.getSystemWindowInsetTop();
            View menuView = navigationView.findViewById(com.google.android.material.R.id.design_navigation_view);
            menuView.setPadding(0, padHeader ? systemWindowInsetTop : 0, 0, menuView.getPaddingBottom());
        }
        navigationView.setDrawTopInsetForeground(atTop && topInsetScrimEnabled);
        // The second test covers a drawer parked fully off-screen to the left: width 300 at x =
        // -300 gives 0.
        boolean atLeftEdge = location[0] == 0 || location[0] + navigationView.getWidth() == 0;
        drawLeftInsetForeground = atLeftEdge;

        // Walk up the context wrappers to find the hosting activity
        Context context = this.navigationView.getContext();
        Activity activityOrNull = null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activityOrNull = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activityOrNull != null) {
            WindowManager windowManager = (WindowManager) activityOrNull.getSystemService(Context.WINDOW_SERVICE);
            Rect boundsIn;
            // Before API 30 the bounds are the display's real size, anchored at 0,0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boundsIn = windowManager.getCurrentWindowMetrics().getBounds();
            } else {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getRealSize(point);
                boundsIn = new Rect();
                boundsIn.right = point.x;
                boundsIn.bottom = point.y;
            }
            // The view is flush with the bottom when y equals the window height minus the view
            // height; for example, 2400 - 2400 == 0 for a full-height view at the top.
            boolean atBottom = boundsIn.height() - this.navigationView.getHeight() == location[1];
            // A fully transparent navigation bar color turns the bottom scrim off.
            boolean navigationBarVisible = Color.alpha(activityOrNull.getWindow().getNavigationBarColor()) != 0;
            navigationView.setDrawBottomInsetForeground(atBottom && navigationBarVisible && bottomInsetScrimEnabled);
            // This matches either a view parked just past the right edge or one whose right side
            // meets it.
            boolean atRightEdge = boundsIn.width() == location[0] || boundsIn.width() - this.navigationView.getWidth() == location[0];
            drawRightInsetForeground = atRightEdge;
        }
    }
}
