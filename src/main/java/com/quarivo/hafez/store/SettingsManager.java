package com.quarivo.hafez.store;

import f.c.a.d_2;
import f.c.a.h.a;
import f.c.a.h.b;

import i.n.c.k;
import i.n.c.v;
import i.r.f_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class SettingsManager {
    /**
     * Dates are stored as text in this exact US-locale pattern, and getInstallationDate parses
     * them back with the same shared instance.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' HH:mm:ss a", Locale.US);

    /**
     * Preference-backed settings. Each getter reads its stored value once and then serves it from
     * a static field.
     */
    public static final class General extends d_2 {
        public static final f_2<Object>[] properties;
        public static final General INSTANCE;

        public static final i.o.a installationDateData;
        public static final i.o.a lastReviewRequestDataData;
        public static final i.o.a definitionUsedInFalCountData;
        public static final i.o.a definitionUsedInPoetryCountData;
        public static final i.o.a searchCountData;
        public static final i.o.a fontScaleData;

        public static Date installationDate;
        public static Date lastReviewRequestDate;
        public static Integer definitionUsedInFalCount;
        public static Integer definitionUsedInPoetryCount;
        public static Integer searchCount;
        public static Float fontScale;

        // Property references handed to the preference delegates
        static {
            k installationDateProperty = new k(v.a(General.class), "installationDateUserData", "getInstallationDateUserData()Ljava/lang/String;");
            Objects.requireNonNull(v.a);
            k lastReviewRequestProperty = new k(v.a(General.class), "lastReviewRequestUserData", "getLastReviewRequestUserData()Ljava/lang/String;");
            Objects.requireNonNull(v.a);
            k definitionUsedInFalCountProperty = new k(v.a(General.class), "definitionUsedInFalCountUserData", "getDefinitionUsedInFalCountUserData()I");
            Objects.requireNonNull(v.a);
            k definitionUsedInPoetryCountProperty = new k(v.a(General.class), "definitionUsedInPoetryCountUserData", "getDefinitionUsedInPoetryCountUserData()I");
            Objects.requireNonNull(v.a);
            k searchCountProperty = new k(v.a(General.class), "searchCountUserData", "getSearchCountUserData()I");
            Objects.requireNonNull(v.a);
            k fontScaleProperty = new k(v.a(General.class), "fontScaleUserData", "getFontScaleUserData()F");
            Objects.requireNonNull(v.a);
            // The getters index this array directly: 0 installation date, 1 last review request, 2
            // fal count, 3 poetry count, 4 search count, 5 font scale. Keep the order in step with
            // them.
            f_2[] propertyArray = {installationDateProperty, lastReviewRequestProperty, definitionUsedInFalCountProperty, definitionUsedInPoetryCountProperty, searchCountProperty, fontScaleProperty};
            properties = propertyArray;
            // The single instance is created only after the property array exists, because every
            // delegate below is bound to it and to one array entry.
            General general = new General();
            INSTANCE = general;
            // The date settings default to null and the counters below default to 0. All keys
            // start with a dot.
            a installationDatePref = d_2.d(general, null, ".InstallationDate", false, 5, null);
            installationDatePref.f(general, propertyArray[0]);
            installationDateData = installationDatePref;
            a lastReviewRequestPref = d_2.d(general, null, ".LastReviewRequestDate", false, 5, null);
            lastReviewRequestPref.f(general, propertyArray[1]);
            lastReviewRequestDataData = lastReviewRequestPref;
            a definitionUsedInFalCountPref = d_2.c(general, 0, ".DefinitionUsedInFalCount", false, 4, null);
            definitionUsedInFalCountPref.f(general, propertyArray[2]);
            definitionUsedInFalCountData = definitionUsedInFalCountPref;
            a definitionUsedInPoetryCountPref = d_2.c(general, 0, ".DefinitionUsedInPoetryCount", false, 4, null);
            definitionUsedInPoetryCountPref.f(general, propertyArray[3]);
            definitionUsedInPoetryCountData = definitionUsedInPoetryCountPref;
            a searchCountPref = d_2.c(general, 0, ".SearchCount", false, 4, null);
            searchCountPref.f(general, propertyArray[4]);
            searchCountData = searchCountPref;
            Objects.requireNonNull(general);
            Objects.requireNonNull(general);
            // Font scale defaults to 1.0, meaning unscaled text.
            b fontScalePref = new b(Float.valueOf(1.0f), ".FontScale", false);
            fontScalePref.f(general, propertyArray[5]);
            fontScaleData = fontScalePref;
        }

        private General() {
            super(null, null, 3);
        }

        @Override
        public String a() {
            return "SettingsManager";
        }

        @SuppressWarnings("ConstantConditions")
        public final int getDefinitionUsedInFalCount() {
            // The first call reads the stored count and caches it. Later writes to the preference
            // are not seen here unless this field is updated or reset.
            if (definitionUsedInFalCount == null) {
                definitionUsedInFalCount = Integer.valueOf(((Number) definitionUsedInFalCountData.b(this, properties[2])).intValue());
                return ((Number) definitionUsedInFalCountData.b(this, properties[2])).intValue();
            }
            return definitionUsedInFalCount;
        }
        @SuppressWarnings("ConstantConditions")
        public final int getDefinitionUsedInPoetryCount() {
            if (definitionUsedInPoetryCount == null) {
                definitionUsedInPoetryCount = Integer.valueOf(((Number) definitionUsedInPoetryCountData.b(this, properties[3])).intValue());
                return ((Number) definitionUsedInPoetryCountData.b(this, properties[3])).intValue();
            }
            return definitionUsedInPoetryCount;
        }
        @SuppressWarnings("ConstantConditions")
        public final Date getInstallationDate() {
            // A missing or unparsable stored string leaves the result null. The exception is
            // swallowed, so the next call tries parsing again.
            if (installationDate != null) return installationDate;

            try {
                installationDate = dateFormat.parse((String) installationDateData.b(this, properties[0]));
            } catch (Exception ignored) {
            }
            return installationDate;
        }
        @SuppressWarnings("ConstantConditions")
        public final int getSearchCount() {
            if (searchCount == null) {
                searchCount = Integer.valueOf(((Number) searchCountData.b(this, properties[4])).intValue());
                return ((Number) searchCountData.b(this, properties[4])).intValue();
            }
            return searchCount;
        }
    }

}
