/*
 * Works like the other font span loaders, except that it takes the asset path from
 * FontSpans.getFontPath instead of a literal in this file.
 */
package app.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.quarivo.hafez.App;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PathFontSpanLoader extends Lambda<Object> implements Function0<Object> {
    public static final PathFontSpanLoader instance = new PathFontSpanLoader();

    public PathFontSpanLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        AssetManager assets = App.getAppContext().getAssets();
        // Whatever getFontPath returns is passed to TypefaceUtils.load as the asset path.
        Typeface typeface = TypefaceUtils.load(assets, FontSpans.getFontPath());
        return new CalligraphyTypefaceSpan(typeface);
    }
}
