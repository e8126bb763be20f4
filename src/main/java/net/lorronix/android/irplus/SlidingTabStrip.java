/*
 * Draws a colored indicator beneath the selected tab title and a border along the bottom of the
 * strip. setScrollPosition records the selected index and how far the pager has moved toward the
 * next tab. onDraw uses that fraction to slide the indicator between the two titles and blend
 * their colors. Indicator colors come from a custom TabColorizer if one is set, otherwise from a
 * default colorizer that cycles through a color array, starting with the theme's tab indicator
 * color.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import net.lorronix.android.irplus.theme.ThemeManager;

public class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderHeight;
    private final Paint bottomBorderPaint;

    private final int indicatorHeight;
    private final Paint indicatorPaint;

    private final SlidingTabStrip.DefaultTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;

    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As a ViewGroup, LinearLayout skips onDraw by default; clearing willNotDraw lets the
        // indicator and border be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // The border takes the theme's foreground color, combined below with a fixed low alpha.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        defaultColorizer = new SlidingTabStrip.DefaultTabColorizer();
        defaultColorizer.setColors(ThemeManager.getInstance().getCurrentTheme().tabIndicatorColor);

        // Dips times density gives pixels, so 3 dips at density 2.0 become 6 px. With 0 border
        // dips the border is 0 px high.
        bottomBorderHeight = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(withAlpha(themeForegroundColor, BOTTOM_BORDER_ALPHA));

        indicatorHeight = (int) (INDICATOR_THICKNESS_DIPS * density);
        indicatorPaint = new Paint();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clears any custom colorizer so that these colors take effect.
     */
    void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    /**
     * position must be a valid child index while tabs exist, because onDraw fetches that child.
     * positionOffset is the fraction of the way toward the next tab, starting at 0.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null
                ? customColorizer
                : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Example: with an offset of 0.25, this title's left at 0 and the next title's left at
            // 200, left becomes 0.25*200 + 0.75*0 = 50. The last tab has no next title, so nothing
            // is interpolated there.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is passed first, so an offset of 0 keeps this tab's color and
                    // offsets near 1 approach the next tab's color.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator fills the bottom indicatorHeight pixels of the strip between the
            // computed left and right.
            canvas.drawRect(left, height - indicatorHeight,
                    right, height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles through the colors: with three colors, position 4 uses colors[1]. The array
            // must hold at least one color, since the modulo divides by its length.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // The result is always opaque, because Color.rgb sets full alpha and the inputs' alpha is
        // dropped; channels are truncated, not rounded.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Widened to an int by Color.argb; 0x26 is 38 of 255, about 15% opacity.
     */
    private static final byte BOTTOM_BORDER_ALPHA = 0x26;
    private static final int BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final int INDICATOR_THICKNESS_DIPS = 3;
}
