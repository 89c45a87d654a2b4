/*
 * Holds one public array of eighteen consecutive int constants in ascending order, so each entry's
 * index is fixed by its position in the list.
 */
package app.evroro;

public final class StyleAttrs {

    public static final int[] attributeIds = {
            2130903829,
            2130903830,
            2130903831,
            2130903832,
            2130903833,
            2130903834,
            2130903835,
            2130903836,
            2130903837,
            2130903838,
            2130903839,
            2130903840,
            2130903841,
            2130903842,
            2130903843,
            2130903844,
            2130903845,
            2130903846
    };

}
