/*
 * Keeps one shared helper for the bundled Hafez.db asset at schema version 2, with a forced
 * upgrade set once when the class loads.
 */
package app.store;

import android.annotation.SuppressLint;

import com.quarivo.hafez.App;

@SuppressLint("StaticFieldLeak")
public final class HafezDatabase extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {
    public static final HafezDatabase instance = new HafezDatabase();

    static {
        instance.setForcedUpgrade();
    }

    public HafezDatabase() {
        super(App.getAppContext(), "Hafez.db", null, 2);
    }
}
