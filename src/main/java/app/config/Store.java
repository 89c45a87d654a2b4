package app.config;

/**
 * Package distribution store
 */
public enum Store {
    /**
     * Declaration order fixes each constant's ordinal(); renaming a constant changes its name().
     */
    GooglePlay,
    AppGallery,
    Cafebazaar,
    Myket
}
