package app.store;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.concurrent.Executor;

import app.util.StringUtils;

public final class ReviewRequestListener implements f.e.a.c.a.g.a {
    public final f.e.a.c.a.e.d_2 reviewManager;
    public final Activity activity;

    @Override
    public final void a(f.e.a.c.a.g.r request) {
        // A failed request is only logged and nothing is shown to the user.
        if (request.g()) {
            f.e.a.c.a.e.a reviewInfo = (f.e.a.c.a.e.a) request.f();

            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.j());

            f.e.a.c.a.g.n completionSource = new f.e.a.c.a.g.n<>();
            intent.putExtra("result_receiver", new f.e.a.c.a.e.c(reviewManager.b, completionSource));

            // The listeners are attached after startActivity. Both listeners only log, so the
            // review outcome never changes app state.
            activity.startActivity(intent);

            f.e.a.c.a.g.r task = completionSource.a;
            Executor executor = f.e.a.c.a.g.e_2.a;
            task.c(executor, ReviewFailureListener.INSTANCE);
            task.b.a(new f.e.a.c.a.g.g_2<>(executor, ReviewCompleteListener.INSTANCE));
            task.d();
        } else {
            StringUtils.logger().c(5, null, "In-app review request failed, reason=" + request.e());
        }
    }

    public ReviewRequestListener(f.e.a.c.a.e.d_2 reviewManager, Activity activity) {
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

}
