/*
 * Holds one line of a ghazal with its id, owning ghazal and order. The normalized text is computed
 * on first use by removing punctuation, then diacritics, then normalizing Arabic letters, and the
 * result is cached by the Lazy; getNormalizedText reads it.
 */
package app.evroro.model;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.text.util.StringUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class Misra {
    public final int id;
    public final int ghazalId;
    public final int misraOrder;
    public final String text;

    public final Lazy normalizedText = LazyKt.lazy(new NormalizedTextLoader());

    private final class NormalizedTextLoader extends Lambda<Object> implements Function0<Object> {
        NormalizedTextLoader() {
            super(0);
        }

        @Override
        public Object invoke() {
            // This adds a letter normalization step that Ghazal.buildInterpretation does not
            // apply, so a misra's normalized text and an interpretation's can differ in letter
            // forms.
            return StringUtils.normalizeArabicLetters(StringUtils.removeDiacritics(StringUtils.removePunctuation(Misra.this.text)));
        }
    }

    public Misra(int id, int ghazalId, int misraOrder, String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.ghazalId = ghazalId;
        this.misraOrder = misraOrder;
        this.text = text;

    }

    public final String getNormalizedText() {
        // The cast is needed because the Lazy is raw; the first call runs the loader and later
        // calls return the cached string.
        return (String) this.normalizedText.getValue();
    }
}
