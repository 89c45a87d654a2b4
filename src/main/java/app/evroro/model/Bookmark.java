package app.evroro.model;

import app.store.PoetryHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class Bookmark {
    public final Integer id;
    public final Date date;
    public final int poetryId;
    public final boolean isEnabled;
    public final String text;
    public final boolean isFal;

    /**
     * The poetry for poetryId is fetched from PoetryHolder on the first read of this Lazy and reused
     * after that.
     */
    public final Lazy poetry = LazyKt.lazy(new PoetryLoader());

    private final class PoetryLoader extends Lambda<Object> implements Function0<Object> {
        PoetryLoader() {
            super(0);
        }

        @Override
        public Object invoke() {
            return PoetryHolder.getPoetry(Bookmark.this.poetryId);
        }
    }

    /**
     * id may be null; date and text are null-checked, and a null text is reported as
     * "text".
     */
    public Bookmark(Integer id, Date date, int poetryId, boolean isEnabled, String text, boolean isFal) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(text, "text");

        this.id = id;
        this.date = date;
        this.poetryId = poetryId;
        this.isEnabled = isEnabled;
        this.text = text;
        this.isFal = isFal;
    }
}
