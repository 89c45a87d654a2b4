package app.evroro.model;

import app.store.PoetryHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class Bookmark {
    public final Integer ghazalIndex;
    public final Date date;
    public final int position;
    public final boolean starred;
    public final String note;
    public final boolean seen;

    /**
     * The text for position is fetched from PoetryHolder on the first read of this Lazy and reused
     * after that.
     */
    public final Lazy positionText = LazyKt.lazy(new PositionTextLoader());

    private final class PositionTextLoader extends Lambda<Object> implements Function0<Object> {
        PositionTextLoader() {
            super(0);
        }

        @Override
        public Object invoke() {
            return PoetryHolder.getPoetry(Bookmark.this.position);
        }
    }

    /**
     * ghazalIndex may be null; date and note are null-checked, and a null note is reported as
     * "text".
     */
    public Bookmark(Integer ghazalIndex, Date date, int position, boolean starred, String note, boolean seen) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(note, "text");

        this.ghazalIndex = ghazalIndex;
        this.date = date;
        this.position = position;
        this.starred = starred;
        this.note = note;
        this.seen = seen;
    }
}
