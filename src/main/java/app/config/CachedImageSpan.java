/*
 * An ImageSpan that keeps its drawable behind a weak reference, so measuring and drawing do not
 * call getDrawable each time, and draws the image raised above the text line by a multiple of the
 * font height.
 */
package app.config;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CachedImageSpan extends ImageSpan {
    /**
     * Null until the first getCachedDrawable call, and it may be cleared by the garbage collector
     * at any time after that.
     */
    public WeakReference<Drawable> cachedDrawable;
    /**
     * This must not be null, because draw unboxes it.
     */
    public Double scale = 2.5;

    public CachedImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    /**
     * Returns the weakly held drawable while it is still reachable; otherwise it fetches
     * getDrawable again and stores a new weak reference to it.
     */
    public final Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = this.cachedDrawable;
        Drawable d = wr != null ? wr.get() : null;
        if (d != null) {
            return d;
        }
        d = getDrawable();
        this.cachedDrawable = new WeakReference<>(d);
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        // save and restore keep the translation from leaking into whatever the canvas draws after
        // this span.
        canvas.save();
        // Ascent is negative, so with ascent -20 and descent 5 the height is 25; with scale 2.5,
        // bottom 100 and bounds bottom 60, the shift is -62.5 + 40, which truncates to -22.
        int fontHeight = -(paint.getFontMetricsInt().ascent) + paint.getFontMetricsInt().descent;
        // lift the drawable by the font height multiplied by the scale
        canvas.translate(x, (int) (scale * -fontHeight + (double) (bottom - b.getBounds().bottom)));
        b.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();
        // The line keeps the paint's own font metrics whatever the image height is, so the raised
        // image does not make the line taller.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fontMetricsInt.ascent = fmPaint.ascent;
            fontMetricsInt.descent = fmPaint.descent;
            fontMetricsInt.top = fmPaint.top;
            fontMetricsInt.bottom = fmPaint.bottom;
        }
        // The width is the right edge of the bounds, which equals the image width only when the
        // bounds start at 0.
        return rect.right;
    }

}
