/*
 * A swipe helper for RecyclerView items that allows right swipes and no dragging, and while an
 * item slides it paints a coloured strip and an icon that moves in with it. The icon, its size,
 * the colour and the clearing paint are all set once in the constructor and reused on every frame.
 * The class is abstract because it leaves onSwiped to a subclass, which decides what a finished
 * swipe removes.
 */
package app.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.hafez.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * An implementation of ItemTouchHelper.SimpleCallback that enables deleting an
 * item by swiping it to the right and shows a delete icon and a red background
 * behind the swiping item.
 */
public abstract class DeleteSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final Drawable deleteIcon;
    public final int iconWidth;
    public final int iconHeight;
    public final ColorDrawable background;
    public final int backgroundColor;
    public final Paint clearPaint;

    public DeleteSwipeCallback(Context context) {
        // Drag directions are 0, so items are never dragged; the only swipe direction is RIGHT.
        super(0, ItemTouchHelper.RIGHT);
        Intrinsics.checkNotNullParameter(context, "context");

        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        // Throws at construction if the drawable resource cannot be loaded, so deleteIcon is never
        // null.
        Intrinsics.checkNotNull(d);
        deleteIcon = d;

        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
        background = new ColorDrawable();
        backgroundColor = Color.parseColor("#f44336");
        Paint clearP = new Paint();
        // Drawing with the CLEAR transfer mode erases the pixels it covers instead of painting
        // them.
        clearP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint = clearP;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        // items of view type 10 cannot be moved or swiped
        return viewHolder.getItemViewType() != 10 ? super.getMovementFlags(recyclerView, viewHolder) : 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                     @NonNull RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        Intrinsics.checkNotNullParameter(target, "target");
        // Returning false means no item is ever moved; the zero drag flags already keep drags from
        // starting.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                  @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                  int actionState, boolean isCurrentlyActive) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        View itemView = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "viewHolder.itemView");
        int itemHeight = itemView.getBottom() - itemView.getTop();

        // An item that is back at rest and not being touched skips the strip and icon.
        if (dX == 0f && !isCurrentlyActive) {
            c.drawRect((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom(), clearPaint);
        } else {
            // the background and the icon have to be drawn
            background.setColor(backgroundColor);
            // The strip covers the horizontal range between dX and the item's left edge, over the
            // item's full height.
            background.setBounds((int) dX, itemView.getTop(), itemView.getLeft(), itemView.getBottom());
            background.draw(c);
            // calculate position of delete icon
            final int deleteIconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
            // The horizontal margin equals the vertical gap above the icon, and integer division
            // truncates, so an item height of 101 with a 40 px icon gives a margin of 30.
            final int deleteIconMargin = (itemHeight - iconHeight) / 2;
            // The slot is 2 * margin + iconWidth, and the icon is pushed left by slot - min(slot,
            // dX): with margin 30 and width 40 the slot is 100, so dX = 60 puts the icon at
            // -10..30, while dX >= 100 leaves it at 30..70.
            final int deleteIconLeft = itemView.getLeft() + deleteIconMargin - (deleteIconMargin * 2 + iconWidth - Math.min(deleteIconMargin * 2 + iconWidth, (int)dX));
            final int deleteIconRight = itemView.getLeft() + deleteIconMargin + iconWidth - (deleteIconMargin * 2 + iconWidth - Math.min(deleteIconMargin * 2 + iconWidth, (int)dX));
            final int deleteIconBottom = deleteIconTop + iconHeight;
            // Draw the delete icon
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteIcon.draw(c);
        }
        // The super call translates the item view by dX; ItemTouchHelper calls this during its
        // decoration onDraw pass, which runs before the children are drawn, so the strip and icon
        // appear behind the sliding item.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
