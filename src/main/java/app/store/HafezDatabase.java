package app.store;

import android.annotation.SuppressLint;

import com.quarivo.hafez.App;

/**
 * App.getAppContext() must already return a context when this class first loads, because INSTANCE
 * is built during class initialization.
 */
@SuppressLint("StaticFieldLeak")
public final class HafezDatabase extends f.h.a.a {
    /**
     * The superclass constructor receives the file name "Hafez.db" and version 2.
     */
    public static final HafezDatabase INSTANCE = new HafezDatabase();

    static {
        INSTANCE.n = INSTANCE.h;
    }

    public HafezDatabase() {
        super(App.getAppContext(), "Hafez.db", null, 2);
    }
}
