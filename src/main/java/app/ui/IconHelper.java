/*
 * Mirrors TextInputLayout's private icon handling for a custom start icon: it sets the icon's
 * clickability from its listeners, tints its drawable, and re-tints it when drawable state
 * changes. A stateful tint is resolved to one colour for the merged state of the layout and the
 * icon, so it goes stale when either state changes; refreshIconDrawableState must then be called
 * to resolve it again.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

/**
 * Icon helpers for StartIconContainer; TextInputLayout keeps its own versions private.
 */
public final class IconHelper {

    /**
     * The icon is clickable when it has a click listener and long-clickable when a long-click
     * listener is given; either makes it focusable and important for accessibility.
     */
    public static void setIconClickable(CheckableImageButton iconView, View.OnLongClickListener onLongClickListener) {
        // This reads the listener already on the view, so the click listener must be set before
        // this call.
        boolean iconClickable = ViewCompat.hasOnClickListeners(iconView);
        boolean iconLongClickable = onLongClickListener != null;
        boolean iconFocusable = iconClickable || iconLongClickable;
        iconView.setFocusable(iconFocusable);
        iconView.setClickable(iconClickable);
        // Only a clickable icon shows a pressed state; an icon that is only long-clickable does
        // not.
        iconView.setPressable(iconClickable);
        iconView.setLongClickable(iconLongClickable);
        ViewCompat.setImportantForAccessibility(iconView, iconFocusable
                ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /** Tints the icon; a stateful tint takes the colour of the layout's and the icon's state. */
    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton iconView,
            ColorStateList iconTintList, PorterDuff.Mode iconTintMode) {
        Drawable icon = iconView.getDrawable();
        if (icon != null) {
            // Wrapping allows tinting on all API levels, and mutate gives this drawable its own
            // state, so the tint does not reach other drawables loaded from the same resource.
            icon = DrawableCompat.wrap(icon).mutate();
            if (iconTintList != null && iconTintList.isStateful()) {
                // The default colour covers a list with no entry matching the merged state.
                int color = iconTintList.getColorForState(mergeIconState(textInputLayout, iconView),
                        iconTintList.getDefaultColor());
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(icon, iconTintList);
            }
            if (iconTintMode != null) {
                DrawableCompat.setTintMode(icon, iconTintMode);
            }
        }
        // wrap may return a new object; the drawable is set back only in that case, so an
        // unchanged drawable is not set again.
        if (iconView.getDrawable() != icon) {
            iconView.setImageDrawable(icon);
        }
    }

    /** Re-applies a stateful tint for the current state; other tints are left alone. */
    public static void refreshIconDrawableState(TextInputLayout textInputLayout, CheckableImageButton iconView,
            ColorStateList colorStateList) {
        Drawable icon = iconView.getDrawable();
        // A non-stateful list has a single colour, already set by applyIconTint, so nothing needs
        // resolving.
        if (icon == null || colorStateList == null || !colorStateList.isStateful()) {
            return;
        }
        int color = colorStateList.getColorForState(mergeIconState(textInputLayout, iconView),
                colorStateList.getDefaultColor());
        icon = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
        iconView.setImageDrawable(icon);
    }

    private static int[] mergeIconState(TextInputLayout textInputLayout, CheckableImageButton iconView) {
        int[] textInputStates = textInputLayout.getDrawableState();
        int[] iconStates = iconView.getDrawableState();
        // Layout states come first, then icon states: two layout states and one icon state make an
        // array of three.
        int[] states = Arrays.copyOf(textInputStates, textInputStates.length + iconStates.length);
        System.arraycopy(iconStates, 0, states, textInputStates.length, iconStates.length);
        return states;
    }

    /** The startIconScaleType attribute's values, in the order the attribute lists them. */
    public static ImageView.ScaleType convertScaleType(int scaleType) {
        // Any value not listed, 4 included, falls through to CENTER.
        switch (scaleType) {
            case 0:
                return ImageView.ScaleType.FIT_XY;
            case 1:
                return ImageView.ScaleType.FIT_START;
            case 2:
                return ImageView.ScaleType.FIT_CENTER;
            case 3:
                return ImageView.ScaleType.FIT_END;
            case 5:
                return ImageView.ScaleType.CENTER_CROP;
            case 6:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.CENTER;
        }
    }
}
