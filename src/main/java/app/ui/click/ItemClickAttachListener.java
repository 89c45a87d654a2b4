/*
 * Gives each RecyclerView child a click listener when it attaches and removes it when it detaches.
 * Clicks report the child's adapter position through one shared OnItemClickCallback.
 */
package app.ui.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds and removes click listener to the direct child of a RecyclerView
 */
public final class ItemClickAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final RecyclerView recyclerView;

    public final OnItemClickCallback clickListener;

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // A new listener is made on each attach. The position is read at click time, so it stays
        // current after the view is rebound.
        view.setOnClickListener(new RecyclerItemClickListener(recyclerView, view, clickListener));
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // Clearing the listener drops the old one along with its references to the recycler and
        // the callback.
        view.setOnClickListener(null);
    }

    public ItemClickAttachListener(RecyclerView recyclerView,
                                   OnItemClickCallback clickListener) {
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
    }

}
