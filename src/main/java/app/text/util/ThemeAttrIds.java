/*
 * Three public single-entry attribute id arrays; the first two hold equal values.
 */
package app.text.util;

public final class ThemeAttrIds {

    public static final int[] themeAttrIdsA = {16842755};
    public static final int[] themeAttrIdsB = {16842755};
    public static final int[] themeAttrIdsC = {2130903337};

}
