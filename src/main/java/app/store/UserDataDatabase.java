/*
 * Keeps one shared helper for the bundled UserData.db asset at schema version 1, which
 * BookmarkStore writes through.
 */
package app.store;

import android.annotation.SuppressLint;

import com.quarivo.hafez.App;

@SuppressLint("StaticFieldLeak")
public final class UserDataDatabase extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
    public static final UserDataDatabase INSTANCE = new UserDataDatabase();

    public UserDataDatabase() {
        super(App.getAppContext(), "UserData.db", null, 1);
    }
}
