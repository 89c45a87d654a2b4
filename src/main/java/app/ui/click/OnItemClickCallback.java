/*
 * Receives the adapter position and the view of a clicked RecyclerView child.
 */
package app.ui.click;

import android.view.View;

public interface OnItemClickCallback {

    void onItemClick(final int position, final View view);

}
