/*
 * Static storage for the poems, plus a lookup by id.
 */
package app.store;

import app.evroro.model.Ghazal;

import java.util.List;

/**
 * The poems App.onCreate reads from Hafez.db; null until then.
 */
public final class PoetryHolder {

    public static List<Ghazal> poetries;

    /**
     * Returns the poem whose ghazalId (Poetry.id) is ghazalId, or null when there is none.
     */
    public static Ghazal getPoetry(int ghazalId) {
        // Linear scan in list order, so with duplicate ids the first one wins. Iterating before
        // poetries is assigned throws NullPointerException.
        for (Ghazal ghazal : poetries) {
            if (ghazal.ghazalId == ghazalId) {
                return ghazal;
            }
        }
        return null;
    }
}
