package app.store;

import app.util.StringUtils;

public final class ReviewCompleteListener implements f.e.a.c.a.g.a {
    /**
     * This class holds no state, so one shared INSTANCE serves every review task.
     */
    public static final ReviewCompleteListener INSTANCE = new ReviewCompleteListener();

    @Override
    public final void a(f.e.a.c.a.g.r task) {
        StringUtils.logger().c(4, null, "In-app review finished");
    }
}
