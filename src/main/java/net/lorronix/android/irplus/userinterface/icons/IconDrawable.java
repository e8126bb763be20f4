/*
 * Renders a text glyph in the given typeface as a square drawable whose side is the icon size
 * converted from dp to pixels. setIconSize updates the text size, the bounds and the intrinsic
 * size together. draw centres the glyph on whatever bounds the drawable currently has.
 */
package net.lorronix.android.irplus.userinterface.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws one glyph of an icon font, centred in its bounds.
 */
public class IconDrawable extends Drawable {
    private final Context context;
    private final String glyph;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;

    public IconDrawable(Context context, String glyph, Typeface typeface) {
        this.context = context;
        this.glyph = glyph;
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        setIconSize(24);
    }

    public void setIconColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIconSize(int dp) {
        // Rounds dp times density to the nearest pixel: 24 dp at density 1.33 is 31.92, and adding
        // 0.5 then truncating gives 32.
        size = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        paint.setTextSize(size);
        // Setting the bounds here lets the drawable draw at its size even when no view sets them.
        setBounds(0, 0, size, size);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // ascent is negative and descent positive; with ascent -50 and descent 14 their half-sum
        // is -18, so the baseline goes 18 px below centre and the glyph's middle lands on the
        // centre line.
        float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(glyph, bounds.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the glyph covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
