package app.evroro.model;

public final class Fal {
    public final boolean positive;
    public final Ghazal ghazal;

    /**
     * ghazal is not null-checked and may be null.
     */
    public Fal(boolean positive, Ghazal ghazal) {
        this.positive = positive;
        this.ghazal = ghazal;
    }
}
