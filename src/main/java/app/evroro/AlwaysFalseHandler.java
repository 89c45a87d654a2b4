package app.evroro;

/**
 * Returns false for every type and url; neither argument is read.
 */
public final class AlwaysFalseHandler extends f.g.a.a {
    @Override
    public boolean b(int type, String url) {
        return false;
    }
}
