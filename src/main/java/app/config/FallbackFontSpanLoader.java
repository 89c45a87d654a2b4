/*
 * A no-argument function that loads a typeface from the app assets through TypefaceUtils and wraps
 * it in a CalligraphyTypefaceSpan; FontSpans.fallbackFontSpan passes the singleton to LazyKt.lazy,
 * so the load runs only on first access.
 */
package app.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.quarivo.hafez.App;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final public class FallbackFontSpanLoader extends Lambda<Object> implements Function0<Object> {
    public static final FallbackFontSpanLoader instance = new FallbackFontSpanLoader();

    public FallbackFontSpanLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        AssetManager assets = App.getAppContext().getAssets();
        // The app context must be available when this runs.
        Typeface typeface = TypefaceUtils.load(assets, "fonts/" + "");
        return new CalligraphyTypefaceSpan(typeface);
    }
}
