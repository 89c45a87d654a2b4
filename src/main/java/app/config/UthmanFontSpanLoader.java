/*
 * A no-argument function that loads the asset font fonts/UthmanTN1-Ver10.otf and wraps it in a
 * CalligraphyTypefaceSpan; FontSpans.uthmanFontSpan runs it once on first access and caches the
 * span.
 */
package app.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.quarivo.hafez.App;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final public class UthmanFontSpanLoader extends Lambda<Object> implements Function0<Object> {
    public static final UthmanFontSpanLoader instance = new UthmanFontSpanLoader();

    public UthmanFontSpanLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        AssetManager assets = App.getAppContext().getAssets();
        // The app context must be available and the asset must exist at this exact path when the
        // Lazy first runs.
        Typeface typeface = TypefaceUtils.load(assets, "fonts/" + "UthmanTN1-Ver10.otf");
        return new CalligraphyTypefaceSpan(typeface);
    }
}
