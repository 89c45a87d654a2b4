/*
 * Saves a bookmark for the poem shown in a PoetryFragment when a dialog button is clicked, with
 * the typed text as its note. It looks in UserDataDatabase for a row with the same poem id, text
 * and fal flag. With no match it inserts a new row; otherwise it passes the found id to
 * BookmarkStore.updateBookmark with a fresh date. A successful save is announced by a local
 * broadcast carrying the poem id, and SQLException ends the save with a log entry.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import com.quarivo.hafez.App;
import com.quarivo.hafez.view.fragment.PoetryFragment;

import app.config.BookmarkBroadcasts;
import app.evroro.model.Bookmark;
import app.evroro.model.Ghazal;
import app.store.BookmarkStore;
import app.store.UserDataDatabase;
import app.text.util.StringUtils;

import kotlin.io.CloseableKt;

import java.util.Date;

public final class BookmarkSaveListener implements DialogInterface.OnClickListener {

    public final EditText input;
    public final PoetryFragment fragment;

    public BookmarkSaveListener(EditText input, PoetryFragment fragment) {
        this.input = input;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so every button this listener is attached to saves.
        String inputText = this.input.getText().toString();
        String text = inputText == null ? "" : inputText;
        Ghazal poetry = this.fragment.getPoetry();
        boolean isFal = this.fragment.isSecondary();
        // A new bookmark has no id yet, takes the current time and starts enabled.
        Bookmark bookmark = new Bookmark(null, new Date(), poetry.ghazalId, true, text, isFal);
        try {
            SQLiteAssetHelper helper = UserDataDatabase.INSTANCE;
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
            String[] args = new String[]{
                    String.valueOf(bookmark.poetryId),
                    bookmark.text.toString(),
                    bookmark.isFal ? "1" : "0"
            };
            // Matching on all three columns means the same poem saved with a different note or fal
            // flag gets its own row.
            Cursor cursor = readableDatabase.rawQuery(
                    "SELECT id FROM Bookmark WHERE idPoetry = ? and text = ? and isFal = ?", args);
            // failure keeps any error thrown while reading, so closeFinally can close the cursor
            // and add a close error as suppressed instead of hiding the first one.
            Throwable failure = null;
            try {
                boolean saved;
                if (!cursor.moveToFirst()) {
                    // The date is stored as the double from StringUtils.toAppleTimestamp, and the booleans are
                    // written as 1 and 0.
                    helper.getWritableDatabase().execSQL(
                            "INSERT INTO Bookmark (date, idPoetry, isEnabled, text, isFal) VALUES (?, ?, ?, ?, ?)",
                            new Object[]{Double.valueOf(StringUtils.toAppleTimestamp(bookmark.date)), Integer.valueOf(bookmark.poetryId),
                                    Integer.valueOf(bookmark.isEnabled ? 1 : 0), bookmark.text,
                                    Integer.valueOf(bookmark.isFal ? 1 : 0)});
                    // bookmarkCacheDirty is set here only on insert. The update path does not touch it in
                    // this method.
                    BookmarkStore.bookmarkCacheDirty = true;
                    saved = true;
                } else {
                    // An equal bookmark exists already: update it with the current date
                    int id = cursor.getInt(0);
                    // The existing id is kept and only the date is new; saved is whatever
                    // updateBookmark returns.
                    saved = BookmarkStore.updateBookmark(new Bookmark(id, new Date(), bookmark.poetryId,
                            bookmark.isEnabled, bookmark.text, bookmark.isFal));
                }
                if (saved) {
                    Intent intent = new Intent(BookmarkBroadcasts.bookmarkAddedAction);
                    // Receivers read the poem id under the key idPoetry.
                    intent.putExtra("idPoetry", bookmark.poetryId);
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
                }
            } catch (Throwable error) {
                failure = error;
                throw error;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        } catch (SQLException exception) {
            // Only SQLException is caught here; other errors from the inner block are rethrown to
            // the caller, and no broadcast is sent.
            StringUtils.getDataLogger().d(exception.getLocalizedMessage());
        }
    }
}
