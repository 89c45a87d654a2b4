/*
 * Stand-in for the vendored fast-scroll view (a third-party RecyclerView with an alphabet index
 * bar) whose library is not served. Written from what IndexFragment uses: the bar shows the
 * sections of the adapter's SectionIndexer down the side of the list, a touch on a section
 * scrolls to getPositionForSection, and the setters IndexFragment calls change how it is drawn.
 */
package com.quarivo.hafez.other.thirdparty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    private float margin;
    private float barWidth;
    private boolean strokeVisible = true;
    private boolean touchingBar;
    private int currentSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // Margin, bar width, colours and text size start from these fixed values; the library also
        // has setters for bar colour and width, which this class lacks.
        margin = 5 * density;
        barWidth = 20 * density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        barPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(density);
    }

    public void setIndexBarStrokeVisibility(boolean shown) {
        strokeVisible = shown;
        invalidate();
    }

    /** @param color a color resource id */
    public void setIndexBarTextColor(int color) {
        textPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    /** @param value the bar's distance from the edges, in dp */
    public void setIndexbarMargin(float value) {
        margin = value * density;
        invalidate();
    }

    /** The stand-in draws no preview of the touched section, which its caller turns off. */
    public void setPreviewVisibility(boolean shown) {
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new Object[0];
    }

    /** The bar's bounds: a strip at the end edge (the left one in a right-to-left layout), inside the margin. */
    private RectF getIndexBarRect() {
        float left = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? margin : getWidth() - margin - barWidth;
        barRect.set(left, margin, left + barWidth, getHeight() - margin);
        return barRect;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        RectF bar = getIndexBarRect();
        float radius = barWidth / 2;
        canvas.drawRoundRect(bar, radius, radius, barPaint);
        if (strokeVisible) {
            canvas.drawRoundRect(bar, radius, radius, strokePaint);
        }
        float step = bar.height() / sections.length;
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * (i + 0.5f) - baseline, textPaint);
        }
    }

    private boolean inBar(MotionEvent event) {
        return sections().length > 0 && getIndexBarRect().contains(event.getX(), event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && inBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!inBar(event)) {
                    break;
                }
                touchingBar = true;
                scrollToSectionAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchingBar) {
                    scrollToSectionAt(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingBar) {
                    touchingBar = false;
                    currentSection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToSectionAt(float y) {
        Object[] sections = sections();
        RectF bar = getIndexBarRect();
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section == currentSection) {
            return;
        }
        currentSection = section;
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
