package app.evroro;

/**
 * Returns false for every priority and tag; neither argument is read.
 */
public final class AlwaysFalseHandler extends com.orhanobut.logger.AndroidLogAdapter {
    @Override
    public boolean isLoggable(int priority, String tag) {
        return false;
    }
}
