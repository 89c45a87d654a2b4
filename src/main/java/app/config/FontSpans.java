package app.config;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

final public class FontSpans {
    /**
     * Always null; every member here is static.
     */
    public static final FontSpans instance = null;

    /**
     * Each span is built by its loader on first access and reused afterwards. App.getAppContext()
     * must be ready by then.
     */
    public static final Lazy defaultFontSpan = f.f.a.a.A(DefaultFontSpanLoader.instance);

    public static final Lazy fallbackFontSpan = f.f.a.a.A(FallbackFontSpanLoader.instance);

    public static final Lazy uthmanFontSpan = f.f.a.a.A(UthmanFontSpanLoader.instance);

    public static final Lazy uthmanBoldFontSpan = f.f.a.a.A(UthmanBoldFontSpanLoader.instance);

    public static final Lazy saUthmanNdFontSpan = f.f.a.a.A(SaUthmanNdFontSpanLoader.instance);

    public static final Lazy saUthmanDFontSpan = f.f.a.a.A(SaUthmanDFontSpanLoader.instance);

    public static final Lazy pathFontSpan = f.f.a.a.A(PathFontSpanLoader.instance);

    public static final String getFontPath() {
        if ("".length() == 0) {
            return "";
        }
        return Intrinsics.stringPlus("fonts/", "");
    }

    public static final String getFallbackFontPath() {
        if ("".length() == 0) {
            return "";
        }
        return Intrinsics.stringPlus("fonts/", "");
    }
}
