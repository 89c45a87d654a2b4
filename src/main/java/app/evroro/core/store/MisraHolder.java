/*
 * One public static field that any class may read or reassign, with no locking around it.
 */
package app.evroro.core.store;

import app.evroro.model.Misra;

import java.util.List;

/**
 * Every misra App.onCreate reads from Hafez.db, in id order; each poem holds a slice of this list.
 * Null until then.
 */
public final class MisraHolder {

    public static List<Misra> misras;
}
