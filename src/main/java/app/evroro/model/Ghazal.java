/*
 * Holds one ghazal's metadata and its misras in order. Couplets are built lazily by pairing
 * consecutive misras, and the list is cached after the first read. buildInterpretation turns a
 * non-empty definition into an Interpretation whose title and text are already normalized by
 * removing punctuation and diacritics. index and titleIndex are the only fields that can change
 * after construction.
 */
package app.evroro.model;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.text.util.StringUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class Ghazal {
    public final int ghazalId;
    public int index;
    public final String title;
    public String titleIndex;
    public final int misraCount;
    public final String definition;
    public final String definitionReference;
    public final String interpretation;
    public final List<Misra> misras;

    /**
     * Returns null when definition is null or empty. Otherwise it wraps definition as an interpretation with
     * order -1 and level 0.
     */
    public final Interpretation buildInterpretation() {
        String str = this.definition;
        // Null counts as length 0, so both a null and an empty definition return null.
        if ((str == null ? 0 : str.length()) <= 0) {
            return null;
        }
        String definition = this.definition;
        // This check only satisfies the nullability contract; it cannot fail, because the length
        // was already checked on the same final field.
        Intrinsics.checkNotNull(definition);
        // The id is ghazalId plus 1000000, e.g. ghazal 12 becomes 1000012. ghazalId takes
        // ghazalId, and source takes the definitionReference.
        Interpretation interpretation = new Interpretation(this.ghazalId + 1000000, this.ghazalId, -1, 0, "\u062a\u0648\u0636\u06cc\u062d", definition, this.definitionReference);
        // Punctuation is removed before diacritics, and the result is stored on the new object
        // because Interpretation's constructor does not set the normalized fields.
        interpretation.normalizedTitle = StringUtils.removeDiacritics(StringUtils.removePunctuation("\u062a\u0648\u0636\u06cc\u062d"));
        interpretation.normalizedText = StringUtils.removeDiacritics(StringUtils.removePunctuation(definition));
        return interpretation;
    }

    public final Lazy couplets = LazyKt.lazy(new CoupletsLoader());

    private final class CoupletsLoader extends Lambda<Object> implements Function0<Object> {
        CoupletsLoader() {
            super(0);
        }

        @Override
        public Object invoke() {
            ArrayList couplets = new ArrayList<>();
            // This gives the last even index not above size - 1: six misras give 4, so the pairs
            // are (0,1), (2,3) and (4,5); no misras give -1, so an empty list is returned.
            int last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, Ghazal.this.misras.size() - 1, 2);
            if (last >= 0) {
                // every two consecutive misras form one couplet
                for (int i2 = 0; ; i2 += 2) {
                    couplets.add(new Couplet(Ghazal.this.misras.get(i2), Ghazal.this.misras.get(i2 + 1)));
                    // The loop stops on equality, which works because i2 starts at 0 and steps by
                    // 2 to the even value last; the list must have an even size, since five misras
                    // reach i2 = 4 and read index 5, which throws.
                    if (i2 == last) {
                        break;
                    }
                }
            }
            // The list is built once and cached by the Lazy, so it reflects misras as they were on
            // the first read.
            return couplets;
        }
    }

    /**
     * definition and definitionReference may be null; buildInterpretation returns null for a null definition.
     */
    public Ghazal(int ghazalId, int index, String title, String titleIndex, int misraCount, String definition, String definitionReference, String interpretation, List<Misra> misras) {
        // misraCount is stored as given and plays no part in pairing, which goes by misras.size().
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(titleIndex, "titleIndex");
        Intrinsics.checkNotNullParameter(interpretation, "interpretation");
        Intrinsics.checkNotNullParameter(misras, "misras");

        this.ghazalId = ghazalId;
        this.index = index;
        this.title = title;
        this.titleIndex = titleIndex;
        this.misraCount = misraCount;
        this.definition = definition;
        this.definitionReference = definitionReference;
        this.interpretation = interpretation;
        this.misras = misras;
    }
}
