/*
 * A no-argument function that loads the asset font fonts/SA_UthmanTN1 Ver10-D.otf and wraps it in
 * a CalligraphyTypefaceSpan; FontSpans.saUthmanDFontSpan runs it once on first access and caches
 * the span.
 */
package app.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.quarivo.hafez.App;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final public class SaUthmanDFontSpanLoader extends Lambda<Object> implements Function0<Object> {
    public static final SaUthmanDFontSpanLoader instance = new SaUthmanDFontSpanLoader();

    public SaUthmanDFontSpanLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        AssetManager assets = App.getAppContext().getAssets();
        // The file name contains a space and must match the asset name exactly.
        Typeface typeface = TypefaceUtils.load(assets, "fonts/" + "SA_UthmanTN1 Ver10-D.otf");
        return new CalligraphyTypefaceSpan(typeface);
    }
}
