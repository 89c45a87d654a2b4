/*
 * onDrawOver runs after the rows are drawn, so the copy painted here lies over them. Each frame
 * finds the nearest header at or above the first visible row and takes a pinned copy of it from
 * bindPinned, which re-measures only when it rebinds. The copy is drawn at the top padding,
 * shifted up by the next header row. The pinned holder, its position and key, and the per-type
 * cache persist between frames.
 */
package app.widget.sticky;

import android.graphics.Canvas;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the section at the top of the list pinned over the rows, until the next
 * section's header pushes it up. Header rows are the rows whose view holder is a
 * {@link StickyHeader}.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** For each view type seen, whether its holders are headers. */
    private final SparseBooleanArray headerTypes = new SparseBooleanArray();

    /**
     * Holder the adapter created for the pinned copy; it is reused across frames while the view
     * type stays the same.
     */
    private RecyclerView.ViewHolder pinned;

    private int pinnedPosition = RecyclerView.NO_POSITION;

    /**
     * The headerKey at the last bind, compared on later frames to catch a header whose content
     * changed at the same position.
     */
    private Object pinnedKey;

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = RecyclerView.NO_POSITION;
        // Walks up from the top row towards position 0, so a long section costs one
        // getItemViewType call per row above. With no header at or above the top row, nothing is
        // pinned.
        for (int position = topPosition; position >= 0; position--) {
            if (isHeaderType(parent, adapter, adapter.getItemViewType(position))) {
                headerPosition = position;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        View header = bindPinned(parent, adapter, headerPosition);

        // The next header, once it reaches the pinned one, pushes it up.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && parent.getChildViewHolder(child) instanceof StickyHeader) {
                // With a header 48 px tall and the next header's top at 30, the offset is 30 - 48
                // = -18, which draws the pinned copy 18 px higher.
                if (child.getTop() < header.getHeight()) {
                    offset = Math.min(0, child.getTop() - header.getHeight());
                }
                break;
            }
        }
        int save = c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        header.draw(c);
        c.restoreToCount(save);
    }

    private boolean isHeaderType(RecyclerView parent, RecyclerView.Adapter adapter, int viewType) {
        int index = headerTypes.indexOfKey(viewType);
        if (index >= 0) {
            return headerTypes.valueAt(index);
        }
        // Whether a type is a header is learned by creating one holder of it. The answer is
        // cached, so each view type is probed once.
        boolean header = adapter.createViewHolder(parent, viewType) instanceof StickyHeader;
        headerTypes.put(viewType, header);
        return header;
    }

    /** The pinned copy of the header at position, bound again when the position or the key changes. */
    private View bindPinned(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        boolean rebind = position != pinnedPosition;
        if (pinned == null || pinned.getItemViewType() != viewType) {
            pinned = adapter.createViewHolder(parent, viewType);
            rebind = true;
        }
        Object key = pinnedKey;
        // The key is read from the on-screen row when that row is visible. Otherwise the previous
        // key is kept, and only a position or type change rebinds.
        RecyclerView.ViewHolder shown = parent.findViewHolderForAdapterPosition(position);
        if (shown instanceof StickyHeader) {
            key = ((StickyHeader) shown).headerKey();
        }
        if (rebind || key != pinnedKey && (key == null || !key.equals(pinnedKey))) {
            adapter.bindViewHolder(pinned, position);
            pinnedPosition = position;
            // With the row off screen, the key comes from the pinned copy itself after binding;
            // the cast holds because only header types reach this point.
            pinnedKey = shown instanceof StickyHeader ? key : ((StickyHeader) pinned).headerKey();
            layout(parent, pinned.itemView);
        }
        return pinned.itemView;
    }

    private static void layout(RecyclerView parent, View view) {
        // With the list 1080 px wide and 16 px padding on each side, the width is exactly 1048.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Only a fixed positive height is measured exactly. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so both measure to the content's own height.
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
