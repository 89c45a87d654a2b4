package app.ui.click;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click listener for a view that is a direct child of a RecyclerView, reporting the child's position
 */
public final class RecyclerItemClickListener implements View.OnClickListener {

    public final RecyclerView recyclerView;

    public final View itemView;

    public final OnItemClickCallback listener;

    @Override
    public final void onClick(View v) {
        // The position is looked up on each click rather than stored, so it follows an item that
        // moved after the listener was attached.
        listener.onItemClick(recyclerView.getChildViewHolder(itemView).getAdapterPosition(), itemView);
    }

    public RecyclerItemClickListener(RecyclerView recyclerView, View itemView, OnItemClickCallback listener) {
        this.recyclerView = recyclerView;
        this.itemView = itemView;
        this.listener = listener;
    }

}
