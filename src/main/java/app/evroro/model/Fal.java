/*
 * Holds an intro page flag and a ghazal, which the constructor accepts as null.
 */
package app.evroro.model;

public final class Fal {
    public final boolean isIntroPage;
    public final Ghazal ghazal;

    public Fal(boolean isIntroPage, Ghazal ghazal) {
        this.isIntroPage = isIntroPage;
        this.ghazal = ghazal;
    }
}
