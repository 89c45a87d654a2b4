/*
 * Pairs two Misra lines into one couplet; both are required, and a null is reported under the
 * names misra1 or misra2 rather than the field names.
 */
package app.evroro.model;

import kotlin.jvm.internal.Intrinsics;

public final class Couplet {
    public final Misra first;
    public final Misra second;

    public Couplet(Misra first, Misra second) {
        Intrinsics.checkNotNullParameter(first, "misra1");
        Intrinsics.checkNotNullParameter(second, "misra2");
        this.first = first;
        this.second = second;
    }
}
