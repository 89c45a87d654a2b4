/*
 * Holds one interpretation entry with its id, ghazal, misra and word position, a required title
 * and text, and a source that may be null.
 */
package app.evroro.model;

import kotlin.jvm.internal.Intrinsics;

public final class Interpretation {
    public final int id;
    public final int ghazalId;
    public final int misraId;
    public final int wordIndex;
    public final String title;
    public final String text;
    public final String source;
    /**
     * Both normalized fields stay null until a caller assigns them, as Ghazal.buildInterpretation
     * does.
     */
    public String normalizedTitle;
    public String normalizedText;

    public Interpretation(int id, int ghazalId, int misraId, int wordIndex, String title, String text, String source) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.ghazalId = ghazalId;
        this.misraId = misraId;
        this.wordIndex = wordIndex;
        this.title = title;
        this.text = text;
        this.source = source;
    }
}
