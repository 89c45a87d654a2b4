/*
 * Keeps a few app-wide settings (two dates, three usage counters and a font scale) in a Kotpref
 * preference model, with a static in-memory cache in front of each value. The static block of
 * General builds one property reference per setting and binds a preference delegate to it, so the
 * delegate fields and the properties array share one index order: 0 installation date, 1 last
 * review request, 2 Fal count, 3 poetry count, 4 search count, 5 font scale. Getters load from the
 * delegate only while their cache is null and then keep the cached value; setters update the cache
 * and then write through. Dates are stored as strings made with the shared dateFormat and parsed
 * back with it on read.
 */
package com.quarivo.hafez.store;

import com.chibatching.kotpref.KotprefModel;
import com.chibatching.kotpref.pref.AbstractPref;
import com.chibatching.kotpref.pref.FloatPref;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SettingsManager {
    /**
     * The same pattern both formats dates before saving and parses them on read, so changing it
     * makes strings already stored unparseable and the date getters then return null.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' HH:mm:ss a", Locale.US);

    /**
     * Singleton model: the constructor is private and the only instance is the INSTANCE built in
     * the static block.
     */
    public static final class General extends KotprefModel {
        /**
         * Index positions in this array are hard-coded in every getter and setter, so adding or
         * reordering a setting means updating those indexes too.
         */
        public static final KProperty<Object>[] properties;
        public static final General INSTANCE;

        /**
         * Kotpref delegates that do the actual reads and writes against the preference store.
         */
        public static final ReadWriteProperty installationDateData;
        public static final ReadWriteProperty lastReviewRequestDateData;
        public static final ReadWriteProperty definitionUsedInFalCountData;
        public static final ReadWriteProperty definitionUsedInPoetryCountData;
        public static final ReadWriteProperty searchCountData;
        public static final ReadWriteProperty fontScaleData;

        /**
         * In-memory caches, where null means not yet loaded; once a value is cached, a later
         * change to the stored preference is not seen unless it goes through the matching setter.
         */
        public static Date installationDate;
        public static Date lastReviewRequestDate;
        public static Integer definitionUsedInFalCount;
        public static Integer definitionUsedInPoetryCount;
        public static Integer searchCount;
        public static Float fontScale;

        // Property references handed to the preference delegates
        static {
            MutablePropertyReference1Impl installationDateProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "installationDateUserData", "getInstallationDateUserData()Ljava/lang/String;");
            MutablePropertyReference1Impl lastReviewRequestProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "lastReviewRequestUserData", "getLastReviewRequestUserData()Ljava/lang/String;");
            MutablePropertyReference1Impl definitionUsedInFalCountProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "definitionUsedInFalCountUserData", "getDefinitionUsedInFalCountUserData()I");
            MutablePropertyReference1Impl definitionUsedInPoetryCountProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "definitionUsedInPoetryCountUserData", "getDefinitionUsedInPoetryCountUserData()I");
            MutablePropertyReference1Impl searchCountProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "searchCountUserData", "getSearchCountUserData()I");
            MutablePropertyReference1Impl fontScaleProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(General.class), "fontScaleUserData", "getFontScaleUserData()F");
            KProperty[] propertyArray = {installationDateProperty, lastReviewRequestProperty, definitionUsedInFalCountProperty, definitionUsedInPoetryCountProperty, searchCountProperty, fontScaleProperty};
            properties = propertyArray;
            // The instance is created only after properties is assigned, because each
            // provideDelegate call below is given one of those references.
            General general = new General();
            INSTANCE = general;
            // Dates default to null, and parsing null throws, so the getter's catch leaves the
            // date null until one is saved.
            AbstractPref installationDatePref = general.nullableStringPref(null, ".InstallationDate", false);
            installationDatePref.provideDelegate(general, propertyArray[0]);
            installationDateData = installationDatePref;
            AbstractPref lastReviewRequestPref = general.nullableStringPref(null, ".LastReviewRequestDate", false);
            lastReviewRequestPref.provideDelegate(general, propertyArray[1]);
            lastReviewRequestDateData = lastReviewRequestPref;
            // Counters start at 0 when nothing has been stored.
            AbstractPref definitionUsedInFalCountPref = general.intPref(0, ".DefinitionUsedInFalCount", false);
            definitionUsedInFalCountPref.provideDelegate(general, propertyArray[2]);
            definitionUsedInFalCountData = definitionUsedInFalCountPref;
            AbstractPref definitionUsedInPoetryCountPref = general.intPref(0, ".DefinitionUsedInPoetryCount", false);
            definitionUsedInPoetryCountPref.provideDelegate(general, propertyArray[3]);
            definitionUsedInPoetryCountData = definitionUsedInPoetryCountPref;
            AbstractPref searchCountPref = general.intPref(0, ".SearchCount", false);
            searchCountPref.provideDelegate(general, propertyArray[4]);
            searchCountData = searchCountPref;
            // The font scale is built as a FloatPref directly, with a default of 1.0, which is the
            // unscaled size.
            FloatPref fontScalePref = new FloatPref(Float.valueOf(1.0f), ".FontScale", false);
            fontScalePref.provideDelegate(general, propertyArray[5]);
            fontScaleData = fontScalePref;
        }

        private General() {
            super();
        }

        @Override
        public String getKotprefName() {
            // Kotpref uses this as the name of the backing preference file.
            return "SettingsManager";
        }

        @SuppressWarnings("ConstantConditions")
        public final int getDefinitionUsedInFalCount() {
            // On the first call the stored count (0 if never written) is read and cached; later
            // calls return the cache without touching the store.
            if (definitionUsedInFalCount == null) {
                definitionUsedInFalCount = Integer.valueOf(((Number) definitionUsedInFalCountData.getValue(this, properties[2])).intValue());
                return ((Number) definitionUsedInFalCountData.getValue(this, properties[2])).intValue();
            }
            return definitionUsedInFalCount;
        }
        @SuppressWarnings("ConstantConditions")
        public final int getDefinitionUsedInPoetryCount() {
            if (definitionUsedInPoetryCount == null) {
                definitionUsedInPoetryCount = Integer.valueOf(((Number) definitionUsedInPoetryCountData.getValue(this, properties[3])).intValue());
                return ((Number) definitionUsedInPoetryCountData.getValue(this, properties[3])).intValue();
            }
            return definitionUsedInPoetryCount;
        }
        @SuppressWarnings("ConstantConditions")
        public final Date getInstallationDate() {
            // A successfully parsed date is cached, so parsing happens at most once per process.
            if (installationDate != null) return installationDate;

            try {
                // A missing or unparseable string throws, the exception is swallowed and the cache
                // stays null, so the next call tries to parse again.
                installationDate = dateFormat.parse((String) installationDateData.getValue(this, properties[0]));
            } catch (Exception ignored) {
            }
            return installationDate;
        }
        @SuppressWarnings("ConstantConditions")
        public final int getSearchCount() {
            if (searchCount == null) {
                searchCount = Integer.valueOf(((Number) searchCountData.getValue(this, properties[4])).intValue());
                return ((Number) searchCountData.getValue(this, properties[4])).intValue();
            }
            return searchCount;
        }

        public final Date getLastReviewRequestDate() {
            if (lastReviewRequestDate != null) return lastReviewRequestDate;

            try {
                lastReviewRequestDate = dateFormat.parse((String) lastReviewRequestDateData.getValue(this, properties[1]));
            } catch (Exception ignored) {
            }
            return lastReviewRequestDate;
        }

        public final void setLastReviewRequestDate(Date date) {
            // Writes only when the date differs from the cached one; with nothing cached yet it
            // always writes.
            if (lastReviewRequestDate == null || !lastReviewRequestDate.equals(date)) {
                lastReviewRequestDate = date;
                lastReviewRequestDateData.setValue(this, properties[1], dateFormat.format(date));
            }
        }

        public final void setDefinitionUsedInFalCount(int count) {
            // The cache is set before the store, so this getter returns the new count at once.
            definitionUsedInFalCount = count;
            definitionUsedInFalCountData.setValue(this, properties[2], count);
        }

        public final void setDefinitionUsedInPoetryCount(int count) {
            definitionUsedInPoetryCount = count;
            definitionUsedInPoetryCountData.setValue(this, properties[3], count);
        }

        public final void setSearchCount(int count) {
            searchCount = count;
            searchCountData.setValue(this, properties[4], count);
        }

        public final float getFontScale() {
            // Unboxes the stored Number, which is 1.0 when no scale has been saved.
            if (fontScale == null) {
                fontScale = ((Number) fontScaleData.getValue(this, properties[5])).floatValue();
            }
            return fontScale;
        }

        public final void setFontScale(float scale) {
            fontScale = scale;
            fontScaleData.setValue(this, properties[5], scale);
        }
    }

}
