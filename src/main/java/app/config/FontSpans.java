/*
 * Holds seven static Lazy typeface spans, each built on its first getValue by its loader singleton
 * and cached after that, plus two font path getters; PathFontSpanLoader reads getFontPath.
 */
package app.config;

import kotlin.Lazy;
import kotlin.LazyKt;

final public class FontSpans {
    public static final FontSpans instance = null;

    /**
     * The Lazy type is raw, so getValue returns Object and callers cast it to
     * CalligraphyTypefaceSpan; LazyKt.lazy locks by default, so two threads reading at once still
     * build one span.
     */
    public static final Lazy defaultFontSpan = LazyKt.lazy(DefaultFontSpanLoader.instance);

    public static final Lazy fallbackFontSpan = LazyKt.lazy(FallbackFontSpanLoader.instance);

    public static final Lazy uthmanFontSpan = LazyKt.lazy(UthmanFontSpanLoader.instance);

    public static final Lazy uthmanBoldFontSpan = LazyKt.lazy(UthmanBoldFontSpanLoader.instance);

    public static final Lazy saUthmanNdFontSpan = LazyKt.lazy(SaUthmanNdFontSpanLoader.instance);

    public static final Lazy saUthmanDFontSpan = LazyKt.lazy(SaUthmanDFontSpanLoader.instance);

    public static final Lazy pathFontSpan = LazyKt.lazy(PathFontSpanLoader.instance);

    public static final String getFontPath() {
        if ("".length() == 0) {
            return "";
        }
        return "fonts/" + "";
    }

    public static final String getFallbackFontPath() {
        if ("".length() == 0) {
            return "";
        }
        return "fonts/" + "";
    }
}
