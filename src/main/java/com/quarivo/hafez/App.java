/*
 * Loads the poem database into memory when the process starts and sets up app-wide services.
 * onCreate first stores the application context and initializes preferences and the logger. It
 * then reads every Misra row into MisraHolder.misras and builds each Ghazal from a consecutive
 * slice of that list, publishing the results in PoetryHolder.poetries. After that it marks
 * previously bought skus in ProManager, restores purchases on first launch, forces the Persian
 * locale, installs the Calligraphy interceptor and records the installation date. The misra load
 * must finish before the poetry load, because poems are slices of it.
 */
package com.quarivo.hafez;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.webkit.WebView;

import com.chibatching.kotpref.Kotpref;
import app.evroro.AlwaysFalseHandler;
import app.config.Store;
import app.evroro.model.Ghazal;
import app.evroro.model.Interpretation;
import app.evroro.model.Misra;
import app.store.HafezDatabase;
import app.evroro.core.store.MisraHolder;
import app.store.PoetryHolder;
import app.store.ProManager;
import com.orhanobut.logger.Logger;
import io.github.inflationx.viewpump.ViewPump;

import com.quarivo.hafez.store.SettingsManager;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.text.util.StringUtils;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Context context = this.getApplicationContext();
        // appContext is set first so that getAppContext, used below for the content resolver and
        // resources, does not throw.
        appContext = context;

        Kotpref.INSTANCE.init(this.getApplicationContext());

        Logger.addLogAdapter(new AlwaysFalseHandler());

        HafezDatabase hafezDatabase = HafezDatabase.instance;
        SQLiteDatabase db = hafezDatabase.getReadableDatabase();
        // Rows are ordered by id so that list positions follow the order the poetry loop slices
        // from; a null text fails checkNotNull and aborts startup.
        Cursor misraCursor = db.rawQuery("SELECT id, poetryIndex, indexPoetry, text FROM Misra ORDER BY id ASC", null);
        ArrayList<Misra> misras = new ArrayList<>();

        Throwable cause = null;

        try {
            while (misraCursor.moveToNext()) {
                int id = misraCursor.getInt(0);
                int poetryIndex = misraCursor.getInt(1);
                int indexPoetry = misraCursor.getInt(2);
                String text = misraCursor.getString(3);
                Intrinsics.checkNotNull(text);
                misras.add(new Misra(id, poetryIndex, indexPoetry, text));
            }
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            // closeFinally closes the cursor on both paths and passes along the original
            // exception, so a failure while closing is attached to it rather than replacing it.
            kotlin.io.CloseableKt.closeFinally(misraCursor, cause);
        }

        MisraHolder.misras = misras;

        Cursor poetryCursor = hafezDatabase.getReadableDatabase().rawQuery("SELECT id, [index], title, misraCount, definition, definitionReference, interpretation FROM Poetry ORDER BY id ASC", null);
        ArrayList<Ghazal> poetries = new ArrayList<>();
        cause = null;

        try {
            // Each poetry row takes the next misraCount misras in id order.
            int lastIndex = 0;

            while (poetryCursor.moveToNext()) {
                int id = poetryCursor.getInt(0);
                int index = poetryCursor.getInt(1);
                String title = poetryCursor.getString(2);
                int misraCount = poetryCursor.getInt(3);
                String definition = poetryCursor.isNull(4) ? null : poetryCursor.getString(4);
                String definitionReference = poetryCursor.isNull(5) ? null : poetryCursor.getString(5);
                String interpretation = poetryCursor.getString(6);
                Intrinsics.checkNotNull(interpretation);
                Intrinsics.checkNotNull(title);
                // The first space-separated word of the title is normalized and stored on the
                // Ghazal; a title with no space yields the whole title.
                String firstWord = CollectionsKt.first(StringsKt.split(title, new String[]{" "}, false, 0));
                Intrinsics.checkNotNull(firstWord);
                String normalizedFirstWord = StringUtils.normalizePersian(firstWord);
                List<Misra> allMisras = MisraHolder.misras;
                if (allMisras == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("misras");
                    throw null;
                }

                // For example, misraCount 14 then 12 gives slices 0 to 13 and 14 to 25; if the
                // counts add up to more than the loaded misras, subList throws and startup fails.
                List<Misra> poemMisras = allMisras.subList(lastIndex, lastIndex + misraCount);
                poetries.add(new Ghazal(id, index, title, normalizedFirstWord, misraCount, definition, definitionReference, interpretation, poemMisras));
                lastIndex += misraCount;
            }
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            kotlin.io.CloseableKt.closeFinally(poetryCursor, cause);
        }

        PoetryHolder.poetries = poetries;

        ProManager proManager = ProManager.instance;
        String appId = "com.example.hafez.iap.pro";
        List<String> skus = CollectionsKt.listOf(appId);
        List<String> skusList = skus;
        String uuid = Settings.Secure.getString(getAppContext().getContentResolver(), "android_id");
        if (uuid == null) {
            // With no Android ID, the literal "uuid" is used so a preference key can still be
            // built.
            uuid = "uuid";
        }

        // Purchases are remembered in preferences under a hashed device and sku key.
        Iterator keyPrefixProvider = skusList.iterator();

        while (keyPrefixProvider.hasNext()) {
            String sku = (String) keyPrefixProvider.next();
            String key = uuid + "-" + sku;
            // The key is the Base64 of the device id, a dash and the sku; a missing key reads as
            // false, meaning not purchased.
            if (ProManager.prefs.getBoolean(StringUtils.encodeBase64(key), false)) {
                // plus returns a new list, so purchasedSkus is replaced rather than changed in
                // place.
                ProManager.purchasedSkus = CollectionsKt.plus((Collection<? extends String>) (ProManager.purchasedSkus), sku);
                String message = "Previously purchased: " + sku;
                System.out.print(message);
            }
        }

        if (SettingsManager.General.INSTANCE.getInstallationDate() == null) {
            // This check runs before the installation date is written further down, so
            // restorePurchases is called only on a launch with no stored date; swapping the two
            // blocks would skip it.
            proManager.restorePurchases(null);
        }

        Locale locale = new Locale("fa");
        // Setting both the JVM default and the resource configuration makes locale-dependent
        // formatting and resource lookups use Persian.
        Locale.setDefault(locale);
        Resources resources = getAppContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        CalligraphyInterceptor interceptor = new CalligraphyInterceptor(new CalligraphyConfig.Builder().build());
        // ViewPump must be initialized before any views are inflated, or the interceptor does not
        // apply to them.
        ViewPump.init(ViewPump.builder().addInterceptor(interceptor).build());

        WebView webView = new WebView(this);
        webView.destroy();

        try {
            StringUtils.getLogger().e(String.valueOf(Class.forName("android.webkit.WebView")));
        } catch (ClassNotFoundException e) {
            // rethrow lets the checked ClassNotFoundException escape undeclared; the throw keyword
            // is there only for the compiler, since rethrow never returns.
            throw rethrow(e);
        }

        Store store = Store.GooglePlay;
        StringUtils.getLogger().e(String.valueOf(store));

        Date date = new Date();
        // The installation date is stored only once, on the first launch.
        if (SettingsManager.General.INSTANCE.getInstallationDate() == null) {
            Date installationDate = SettingsManager.General.installationDate;
            if (installationDate == null || !Intrinsics.areEqual(installationDate, date)) {
                SettingsManager.General.installationDate = date;
                // The date is kept in memory and also saved as text formatted by
                // SettingsManager.dateFormat.
                String formatted = SettingsManager.dateFormat.format(date);
                SettingsManager.General.installationDateData.setValue(SettingsManager.General.INSTANCE, SettingsManager.General.properties[0], formatted);
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate has set appContext.
     */
    public static final Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the cast is erased and the
        // original exception is thrown unchanged.
        throw (T) thrown;
    }

    public static Context appContext;
    public static Interpretation repository;
}
