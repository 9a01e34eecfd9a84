/*
 * Checks that performing SwipeDismissAccessibilityAction on a laid-out view dismisses it through
 * the given SwipeDismissBehavior. A 100-pixel-wide view at left 0 ends at left 100, which is one
 * width to the right, with alpha 0, and the behavior's listener receives that same view.
 */
package ui.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissAccessibilityActionTest {

    @Test
    public void dismissMovesTheViewOutAndTellsTheListener() {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        // A one-element array lets the anonymous listener store the view it receives.
        View[] dismissed = {null};
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                dismissed[0] = view;
            }

            @Override
            public void onDragStateChanged(int state) {
            }
        });
        View child = new View(RuntimeEnvironment.getApplication());
        child.layout(0, 0, 100, 40);

        // The action's second argument is passed as null, and perform must still return true.
        assertTrue(new SwipeDismissAccessibilityAction(behavior).perform(child, null));
        assertEquals(100, child.getLeft());
        assertEquals(0f, child.getAlpha(), 0f);
        assertSame(child, dismissed[0]);
    }
}
