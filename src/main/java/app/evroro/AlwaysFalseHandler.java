package app.evroro;

/**
 * Returns false for every type and url; neither argument is read.
 */
public final class AlwaysFalseHandler extends com.orhanobut.logger.AndroidLogAdapter {
    @Override
    public boolean isLoggable(int type, String url) {
        return false;
    }
}
