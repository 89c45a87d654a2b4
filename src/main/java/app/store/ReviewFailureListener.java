package app.store;

import app.util.StringUtils;

public final class ReviewFailureListener implements f.e.a.c.a.g.b {
    /**
     * This class holds no state, so one shared INSTANCE serves every review task.
     */
    public static final ReviewFailureListener INSTANCE = new ReviewFailureListener();

    @Override
    public final void a(Exception exception) {
        StringUtils.logger().c(5, null, "In-app review request failed, reason=" + exception);
    }
}
