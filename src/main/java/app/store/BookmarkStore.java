package app.store;

import android.content.Intent;
import android.database.SQLException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.hafez.App;

import java.util.List;

import app.evroro.model.Bookmark;
import app.config.BookmarkBroadcasts;
import app.text.util.StringUtils;

public final class BookmarkStore {
    public static boolean bookmarkCacheDirty = true;
    public static List<Bookmark> bookmarkCache;

    /**
     * Returns true only when the UPDATE ran without an SQLException. Other exceptions are not
     * caught here.
     */
    public static final boolean updateBookmark(Bookmark bookmark) {
        // Can't update a bookmark having no id.
        Integer id = bookmark.id;
        boolean updated = false;
        // A bookmark with a null id is rejected before the database is touched.
        if (id == null) {
            return false;
        }

        try {
            // isEnabled is always written as true, whatever the bookmark held.
            UserDataDatabase.INSTANCE.getWritableDatabase()
                    .execSQL("UPDATE Bookmark SET date = ?, isEnabled = ?, text = ? WHERE id = ?",
                    new Object[]{Double.valueOf(StringUtils.toAppleTimestamp(bookmark.date)), Boolean.TRUE, bookmark.text, Integer.valueOf(id)});

            // Marks bookmarkCache as stale after every successful write.
            bookmarkCacheDirty = true;

            // Sends broadcast that bookmark is added
            Intent intent = new Intent(BookmarkBroadcasts.bookmarkAddedAction);
            // The broadcast carries bookmark.poetryId, not the id used in the WHERE clause, and is
            // sent only after the update succeeded.
            intent.putExtra("idPoetry", bookmark.poetryId);
            LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);

            updated = true;
        } catch (SQLException exception) {
            StringUtils.getDataLogger().d(exception.getLocalizedMessage());
        }
        return updated;
    }
}
