/*
 * Builds the row at the start of a TextInputLayout that holds a checkable start icon followed by
 * prefix text, configured from the layout's styled attributes. The container stays GONE unless the
 * icon is visible or there is prefix text that is not hidden. Every change of icon visibility
 * recomputes the prefix padding and the container's visibility, then asks the TextInputLayout to
 * lay out again. The prefix copies the edit text's start padding only while the icon is hidden,
 * and onMeasure reapplies that padding after each measure.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;
import com.calvoria.mobileaccess.R;

/**
 * Represents a container for a start icon and a prefix text view within a {@link
 * com.google.android.material.textfield.TextInputLayout}.
 */
@SuppressLint("ViewConstructor")
public final class StartIconContainer extends LinearLayout {

  /**
   * Owner layout: supplies the edit text whose paddings the prefix copies, and is asked to lay out
   * again whenever visibility changes.
   */
  public final TextInputLayout textInputLayout;
  public final AppCompatTextView prefixTextView;

  public final CheckableImageButton startIconView;

  /**
   * Null when the attribute text is empty; together with prefixHidden it decides whether the
   * prefix shows.
   */
  public CharSequence prefixText;
  /**
   * When true, the prefix stays hidden even if it has text; read only in updateVisibility.
   */
  public boolean prefixHidden;

  /**
   * Starts at 0, so the constructor applies any non-zero size it reads.
   */
  public int startIconMinSize;

  public ColorStateList startIconTintList;
  public PorterDuff.Mode startIconTintMode;
  public ImageView.ScaleType startIconScaleType;
  /**
   * Null from the constructor onward, and cleared again whenever the drawable is removed.
   */
  public OnLongClickListener startIconLongClickListener;

  public StartIconContainer(TextInputLayout textInputLayout, TintTypedArray attributes) {
    super(textInputLayout.getContext());
    this.textInputLayout = textInputLayout;

    // Starts GONE; updateVisibility at the end of the constructor decides the final state.
    setVisibility(GONE);
    setOrientation(HORIZONTAL);

    // Wraps its content's width, fills the parent's height, and sits at the start edge of the
    // frame.
    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
    );
    containerLayoutParams.gravity = Gravity.START;
    setLayoutParams(containerLayoutParams);

    // Create the start icon view.
    startIconView = (CheckableImageButton) LayoutInflater.from(getContext())
    .inflate(R.layout.design_text_input_start_icon, this, false);

    // Create the prefix text view.
    prefixTextView = new AppCompatTextView(getContext(), null);
    // At a font scale of 1.3 or more, the icon's end margin is set to 0.
    if (MaterialResources.isFontScaleAtLeast1_3(getContext())) {
      MarginLayoutParamsCompat.setMarginEnd((ViewGroup.MarginLayoutParams) startIconView.getLayoutParams(), 0);
    }
    // The listener field is still null here, so both setIconClickable calls receive null.
    startIconView.setOnClickListener(null);
    IconHelper.setIconClickable(startIconView, startIconLongClickListener);
    startIconLongClickListener = null;
    startIconView.setOnLongClickListener(null);
    IconHelper.setIconClickable(startIconView, null);


    // Tint list and mode are read before the drawable is set, because setStartIconDrawable applies
    // them.
    if (attributes.hasValue(67)) {
      startIconTintList =
              MaterialResources.getColorStateList(getContext(), attributes, 67);
    }
    if (attributes.hasValue(68)) {
      // The value defaults to -1 when absent, and null is the default mode passed to
      // parseTintMode.
      startIconTintMode =
              ViewUtils.parseTintMode(
                      attributes.getInt(68, -1), null);
    }
    // Content description and checkable state are applied only when a drawable attribute exists;
    // checkable defaults to true.
    if (attributes.hasValue(64)) {
      setStartIconDrawable(attributes.getDrawable(64));
      if (attributes.hasValue(63)) {
        CharSequence startIconContentDescription = attributes.getText(63);
        // Compares references, so the description is set unless it is the very same object.
        if (startIconView.getContentDescription() != startIconContentDescription) {
          startIconView.setContentDescription(startIconContentDescription);
        }
      }
      startIconView.setCheckable(attributes.getBoolean(62, true));
    }
    // Defaults to the platform minimum touch target dimension; a negative value from the
    // attributes throws.
    int startIconMinSize =
            attributes.getDimensionPixelSize(
                    65,
                    getResources()
                            .getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
    if (startIconMinSize < 0) {
      throw new IllegalArgumentException("startIconSize cannot be less than 0");
    }
    // Applied as both minimum width and height; for example, 48 px gives a button at least 48 by
    // 48, while 0 matches the initial field and skips the setters.
    if (startIconMinSize != this.startIconMinSize) {
      this.startIconMinSize = startIconMinSize;
      startIconView.setMinimumWidth(startIconMinSize);
      startIconView.setMinimumHeight(startIconMinSize);
    }
    if (attributes.hasValue(66)) {
      startIconView.setScaleType(
              startIconScaleType = IconHelper.convertScaleType(
                      attributes.getInt(66, -1)));
    }

    // Sets up the prefix text view.
    prefixTextView.setVisibility(GONE);
    prefixTextView.setId(R.id.textinput_prefix_text);
    prefixTextView.setLayoutParams(
            new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // A polite live region lets accessibility services announce prefix changes without
    // interrupting.
    ViewCompat.setAccessibilityLiveRegion(prefixTextView, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);

    prefixTextView.setTextAppearance(attributes.getResourceId(58, 0));
    if (attributes.hasValue(59)) {
      prefixTextView.setTextColor(attributes.getColorStateList(59));
    }

    CharSequence prefixTextContentDescription =
            attributes.getText(57);
    // Empty or missing text leaves prefixText null, which keeps the prefix hidden even though the
    // view still receives the text.
    this.prefixText = TextUtils.isEmpty(prefixTextContentDescription) ? null : prefixTextContentDescription;
    prefixTextView.setText(prefixTextContentDescription);
    // Runs before the children are added; it only reads their visibility.
    updateVisibility();

    // Icon first, then prefix, in the row's horizontal order.
    addView(startIconView);
    addView(prefixTextView);

  }

  /**
   * A non-null drawable is tinted with the stored tint and then shown. Null hides the icon and
   * clears its listeners, clickability and content description.
   */
  @SuppressLint("RestrictedApi")
  public final void setStartIconDrawable(Drawable startIconDrawable) {
    startIconView.setImageDrawable(startIconDrawable);
    if (startIconDrawable != null) {
      IconHelper.applyIconTint(textInputLayout, startIconView, startIconTintList, startIconTintMode);
      setStartIconVisible(true);
      IconHelper.refreshIconDrawableState(textInputLayout, startIconView, startIconTintList);;
    } else {
      setStartIconVisible(false);

      // Clear the click listeners
      startIconView.setOnClickListener(null);
      final CheckableImageButton icon = startIconView;
      // Receives the current listener, which is set to null right after.
      IconHelper.setIconClickable(icon, startIconLongClickListener);
      startIconLongClickListener = null;
      startIconView.setOnLongClickListener(null);
      IconHelper.setIconClickable(startIconView, null);

      if (startIconView.getContentDescription() != null) {
        startIconView.setContentDescription(null);
      }
    }
  }

  public final void setStartIconVisible(boolean visible) {
    // Compares current and requested visibility as 0 or 1, so padding and visibility are
    // recomputed only on a real change.
    int startIconVisibility = (startIconView.getVisibility() == VISIBLE) ? 1 : 0;
    if (startIconVisibility != (visible ? 1 : 0)) {
      startIconView.setVisibility(visible ? VISIBLE : GONE);
      updatePrefixPadding();
      updateVisibility();
    }

  }

  /**
   * Returns early until the layout has an edit text. Example: with the edit text's start padding
   * at 16 px, a hidden icon gives the prefix 16 px start padding, while a visible icon gives 0.
   * Top and bottom copy the edit text's compound paddings, and the end uses a fixed dimension.
   */
  public final void updatePrefixPadding() {
    TextView editText = textInputLayout.getEditText();
    if (editText == null) {
      return;
    }
    int startPadding =
        !(startIconView.getVisibility() == VISIBLE)
            ? ViewCompat.getPaddingStart(editText)
            : 0;
    ViewCompat.setPaddingRelative(
        prefixTextView,
        startPadding,
        editText.getCompoundPaddingTop(),
        getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),
        editText.getCompoundPaddingBottom());
  }

  /**
   * Example: with the icon GONE and prefixText set but not hidden, both the container and the
   * prefix become VISIBLE; with neither, the container goes GONE.
   */
  public final void updateVisibility() {
    boolean isPrefixVisible = !(prefixText == null || prefixHidden);
    boolean isStartIconVisible = (startIconView.getVisibility() == VISIBLE) || isPrefixVisible;
    setVisibility(isStartIconVisible ? VISIBLE : GONE);
    prefixTextView.setVisibility(isPrefixVisible ? VISIBLE : GONE);

    // The layout refreshes its dummy drawables, which make room for this container, when it
    // measures again.
    textInputLayout.requestLayout();
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Reapplied after every measure, so the prefix keeps matching the edit text's current
    // paddings.
    updatePrefixPadding();
  }
}
