package app.ui.insets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.android.material.navigation.NavigationView;

import drawer.DrawerMenuPresenter;
import drawer.WindowBounds;

/**
 * Runs on every layout pass. It decides which edges of the navigation view draw the inset
 * foreground, from the view's position on screen.
 */
public final class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NavigationView navigationView;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onGlobalLayout() {
        NavigationView navigationView = this.navigationView;
        // Writes the screen position into m: m[0] is x, m[1] is y.
        navigationView.getLocationOnScreen(navigationView.m);
        NavigationView navigationView2 = this.navigationView;
        boolean atTop = navigationView2.m[1] == 0;
        DrawerMenuPresenter presenter = navigationView2.j;
        // Padding is changed only when the at-top state flips, not on every layout pass.
        if (presenter.atTop != atTop) {
            presenter.atTop = atTop;
            // The menu gets top inset padding only when there is no header view and the view
            // touches the top of the screen.
            boolean padHeader = presenter.headerLayout.getChildCount() == 0 && presenter.atTop;
            int systemWindowInsetTop = presenter.topPadding;
            presenter.menuView.setPadding(0, padHeader ? systemWindowInsetTop : 0, 0, presenter.menuView.getPaddingBottom());
        }
        NavigationView navigationView3 = this.navigationView;
        navigationView3.setDrawTopInsetForeground(atTop && navigationView3.p);
        NavigationView navigationView4 = this.navigationView;
        int[] location = navigationView4.m;
        // Also true when the view ends exactly at x 0. For example, a view 300 wide at x -300.
        boolean atLeftEdge = location[0] == 0 || location[0] + navigationView4.getWidth() == 0;
        this.navigationView.setDrawLeftInsetForeground(atLeftEdge);

        // Walk up the context wrappers to find the hosting activity
        Context context = this.navigationView.getContext();
        Activity activityOrNull = null;
        // The activity may be wrapped several levels deep. A context that is not a wrapper ends
        // the walk, and then the bottom and right flags are left unchanged.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activityOrNull = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activityOrNull != null) {
            int marker = WindowBounds.marker;
            WindowManager windowManager = (WindowManager) activityOrNull.getSystemService("window");
            Rect boundsIn;
            // Older versions use the display's real size as a rectangle anchored at 0,0.
            if (Build.VERSION.SDK_INT >= 30) {
                boundsIn = WindowBounds.Api30.getBounds(windowManager);
            } else {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getRealSize(point);
                boundsIn = new Rect();
                boundsIn.right = point.x;
                boundsIn.bottom = point.y;
            }
            // At bottom when y equals screen height minus view height. For example, 2400 - 2200 ==
            // 200.
            boolean atBottom = boundsIn.height() - this.navigationView.getHeight() == this.navigationView.m[1];
            // A fully transparent navigation bar color (alpha 0) means no bottom foreground is
            // drawn.
            boolean navigationBarVisible = Color.alpha(activityOrNull.getWindow().getNavigationBarColor()) != 0;
            NavigationView navigationView5 = this.navigationView;
            navigationView5.setDrawBottomInsetForeground(atBottom && navigationBarVisible && navigationView5.q);
            // True when x equals the screen width, or when the view's right side is flush with the
            // screen's right edge.
            boolean atRightEdge = boundsIn.width() == this.navigationView.m[0] || boundsIn.width() - this.navigationView.getWidth() == this.navigationView.m[0];
            this.navigationView.setDrawRightInsetForeground(atRightEdge);
        }
    }
}
