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
    public int readPosition;
    public final String title;
    public String titleIndex;
    public final int number;
    public final String text;
    public final String translation;
    public final String interpretation;
    public final List<Misra> misras;

    /**
     * Returns null when text is null or empty. Otherwise it wraps text as an interpretation with
     * order -1 and level 0.
     */
    public final Interpretation buildInterpretation() {
        String str = this.text;
        if ((str == null ? 0 : str.length()) <= 0) {
            return null;
        }
        String infinity2 = this.text;
        Intrinsics.checkNotNull(infinity2);
        // The id is ghazalId plus 1000000, e.g. ghazal 12 becomes 1000012. verseIndex takes
        // ghazalId, and source takes the translation.
        Interpretation interpretation2 = new Interpretation(this.ghazalId + 1000000, this.ghazalId, -1, 0, "\u062a\u0648\u0636\u06cc\u062d", infinity2, this.translation);
        interpretation2.normalizedTitle = StringUtils.removeDiacritics(StringUtils.removePunctuation("\u062a\u0648\u0636\u06cc\u062d"));
        interpretation2.normalizedText = StringUtils.removeDiacritics(StringUtils.removePunctuation(infinity2));
        return interpretation2;
    }

    public final Lazy couplets = LazyKt.lazy(new CoupletsLoader());

    private final class CoupletsLoader extends Lambda<Object> implements Function0<Object> {
        CoupletsLoader() {
            super(0);
        }

        @Override
        public Object invoke() {
            ArrayList couplets = new ArrayList<>();
            // The loop ends only when i2 equals last, so last must be even and last + 1 a valid
            // index. With last 4 it builds (0,1), (2,3), (4,5). A negative last gives an empty
            // list.
            int last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(0, Ghazal.this.misras.size() - 1, 2);
            if (last >= 0) {
                // every two consecutive misras form one couplet
                for (int i2 = 0; ; i2 += 2) {
                    couplets.add(new Couplet(Ghazal.this.misras.get(i2), Ghazal.this.misras.get(i2 + 1)));
                    if (i2 == last) {
                        break;
                    }
                }
            }
            return couplets;
        }
    }

    /**
     * text and translation may be null; buildInterpretation returns null for a null text.
     */
    public Ghazal(int ghazalId, int readPosition, String title, String titleIndex, int number, String text, String translation, String interpretation, List<Misra> misras) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(titleIndex, "titleIndex");
        Intrinsics.checkNotNullParameter(interpretation, "interpretation");
        Intrinsics.checkNotNullParameter(misras, "misras");

        this.ghazalId = ghazalId;
        this.readPosition = readPosition;
        this.title = title;
        this.titleIndex = titleIndex;
        this.number = number;
        this.text = text;
        this.translation = translation;
        this.interpretation = interpretation;
        this.misras = misras;
    }
}
