package app.evroro.model;

import kotlin.jvm.internal.Intrinsics;

public final class Interpretation {
    public final int ghazalId;
    public final int verseIndex;
    public final int order;
    public final int level;
    public final String title;
    public final String text;
    public final String source;
    /**
     * The constructor leaves these null; Ghazal.buildInterpretation sets them afterwards.
     */
    public String normalizedTitle;
    public String normalizedText;

    /**
     * source may be null; only title and text are null-checked.
     */
    public Interpretation(int ghazalId, int verseIndex, int order, int level, String title, String text, String source) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        this.ghazalId = ghazalId;
        this.verseIndex = verseIndex;
        this.order = order;
        this.level = level;
        this.title = title;
        this.text = text;
        this.source = source;
    }
}
