/*
 * Shows the saved bookmarks as a list, newest first, and lets the user open one in the book screen
 * or swipe it away. The rows come from BookmarkStore's shared cache, which is read from the
 * Bookmark table only when unset or marked dirty; a swipe deletes the row from the database, marks
 * the cache dirty and broadcasts the deletion. The adapter works on its own copy of the cached
 * list, so removals never change the cache itself. The highlighted row survives leaving the screen
 * through a static bundle, written in onPause and read back in onViewCreated, which must run first
 * to create viewAdapter.
 */
package com.quarivo.hafez.view.fragment

import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.BookmarkBroadcasts
import app.config.DeleteSwipeCallback
import app.ui.click.OnItemClickCallback
import app.evroro.model.Bookmark
import app.evroro.model.Ghazal
import app.store.BookmarkStore
import app.store.UserDataDatabase
import app.ui.listener.PoetryState
import app.text.util.StringUtils
import com.quarivo.hafez.App
import com.quarivo.hafez.R
import java.util.Date

class BookmarkFragment : Fragment() {

    lateinit var viewAdapter: ListAdapter

    object SavedState {
        val savedState = Bundle()
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        state: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    inner class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)
        val backgroundView: View = itemView.findViewById(R.id.backgroundView)
    }

    inner class ListAdapter(var items: MutableList<Bookmark>, context: Context?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Index of the highlighted row, or null; -1 from the saved state matches no row.
         */
        var selectedPosition: Int? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as BookmarkViewHolder
            val bookmark = items[position]

            // Unlike the click handler, binding does not skip a bookmark whose poetry holds no
            // Ghazal.
            val ghazal = (bookmark.poetry.value as Ghazal?)!!

            val text = bookmark.text

            // A bookmark with empty text shows the ghazal's first misra instead.
            val displayText = if (text.isEmpty()) ghazal.misras[0].text else text

            // Shows the title index, a hyphen and a right-to-left mark before the text, so a
            // bookmark with index 12 reads as "12- " followed by its text in right-to-left order.
            viewHolder.textView.text = "${ghazal.titleIndex}- ${'\u200F'}${displayText}"

            viewHolder.backgroundView.visibility =
                if (selectedPosition != null && selectedPosition == position) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.bookmark_list_item, parent, false)
            return BookmarkViewHolder(itemView)
        }

        override fun getItemCount() = items.size
    }

    override fun onViewCreated(view: View, state: Bundle?) {

        activity?.title = StringUtils.getAppString(R.string.BookmarkView_Title)

        val viewManager = LinearLayoutManager(activity)

        // The database is read only when there is no cache yet or a deletion has marked it dirty.
        if (BookmarkStore.bookmarkCache == null || BookmarkStore.bookmarkCacheDirty == true) {
            val list = mutableListOf<Bookmark>()
            try {
                val readableDatabase = UserDataDatabase.INSTANCE.readableDatabase
                val sql = "SELECT id, date, idPoetry, isEnabled, text, isFal FROM Bookmark ORDER BY date DESC"
                readableDatabase.rawQuery(sql, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        list.add(
                            Bookmark(
                                cursor.getInt(0),
                                Date(((cursor.getDouble(1) + 978307200L) * 1000).toLong()),
                                cursor.getInt(2),
                                cursor.getInt(3) > 0,
                                cursor.getString(4) ?: "",
                                cursor.getInt(5) > 0
                            )
                        )
                    }
                }
                BookmarkStore.bookmarkCache = list
                BookmarkStore.bookmarkCacheDirty = false
            } catch (exception: SQLException) {
                StringUtils.getDataLogger().d(exception.localizedMessage)
            }
        }
        // A failed first read leaves the cache unset: the list is empty and the next open reads again.
        val list = BookmarkStore.bookmarkCache ?: emptyList()

        // The adapter gets a new mutable list, so swipes edit this copy while the cache is only
        // marked dirty.
        viewAdapter = ListAdapter(list.toMutableList(), activity)

        viewAdapter.selectedPosition = SavedState.savedState.getInt("lastSelectedPosition", -1)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)

            layoutManager = viewManager

            adapter = viewAdapter

            ItemTouchHelper(SwipeDeleteCallback(this, requireActivity())).attachToRecyclerView(this)
        }

        StringUtils.setItemClickListener(recyclerView, object : OnItemClickCallback {
            override fun onItemClick(position: Int, view: View) {
                // A tap outside the list, or on a bookmark without a Ghazal, is ignored.
                val bookmark = viewAdapter.items.getOrNull(position) ?: return
                val ghazal = bookmark.poetry.value as Ghazal? ?: return
                // The selection is stored before navigating so that onPause saves it.
                viewAdapter.selectedPosition = position
                val bundle = Bundle()
                // The book screen receives the ghazal id, the bookmark's isFal flag, false and
                // 4000 under keys param1, param3, param4 and param5.
                bundle.putInt("param1", ghazal.ghazalId)
                bundle.putBoolean("param3", bookmark.isFal)
                bundle.putBoolean("param4", false)
                bundle.putInt("param5", 4000)
                NavHostFragment.findNavController(this@BookmarkFragment)
                    .navigate(R.id.action_bookmarkFragment_to_bookFragment, bundle, null)
            }
        })

        setHasOptionsMenu(true)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // While PoetryState.isNavigatingBack is set, transitions run with zero duration. Returning null
        // keeps the default animation.
        return if (PoetryState.isNavigatingBack) {
            ZeroDurationAnimation().apply {
                duration = 0
            }
        } else {
            null
        }
    }

    /**
     * Animation subclass with no overrides, used only for its duration of zero.
     */
    class ZeroDurationAnimation : Animation()

    class SwipeDeleteCallback(
        private val recyclerView: RecyclerView,
        activity: FragmentActivity
    ) : DeleteSwipeCallback(activity) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The recyclerView adapter is set to ListAdapter.
            @Suppress("UNCHECKED_CAST")
            val adapter = recyclerView.adapter as ListAdapter

            // The row leaves the adapter and the view first, whatever happens in the database
            // afterwards.
            val position = viewHolder.adapterPosition
            val removed = adapter.items.removeAt(position)
            adapter.notifyItemRemoved(position)
            // A highlighted row below the removed one moves up with its bookmark.
            adapter.selectedPosition?.let { if (it > position) adapter.selectedPosition = it - 1 }
            // Rows without id leave only the list, not the database.
            if (removed.id == null) return

            try {
                // The id is bound as an argument rather than built into the SQL text.
                UserDataDatabase.INSTANCE.writableDatabase.execSQL(
                    "DELETE FROM Bookmark WHERE id = ?",
                    arrayOf(removed.id)
                )
                // Marking the cache dirty makes the next onViewCreated read the table again.
                BookmarkStore.bookmarkCacheDirty = true

                BookmarkBroadcasts.instance.run {
                    // Other screens learn through a local broadcast which poetry lost its
                    // bookmark.
                    Intent(BookmarkBroadcasts.bookmarkDeletedAction).apply {
                        putExtra("idPoetry", removed.poetryId)
                    }.also { LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(it) }
                }
            } catch (exception: SQLException) {
                // After a failed delete, the cache is not marked dirty and still holds the
                // bookmark, so it shows again when the list is rebuilt.
                StringUtils.getDataLogger().d(exception.localizedMessage)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The highlighted row is saved as -1 when none is selected.
        SavedState.savedState.putInt("lastSelectedPosition", viewAdapter.selectedPosition ?: -1)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu items used in this fragment should be cleared.
        menu.clear()
    }
}
