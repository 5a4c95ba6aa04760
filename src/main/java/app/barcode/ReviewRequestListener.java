package app.barcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import h.c.a.d.a.i.a;
import h.c.a.d.a.i.n_2;
import h.c.a.d.a.i.r;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

/**
 * Handles the result of an in-app review request for FaceRecognitionActivity.
 */
public final class ReviewRequestListener<ResultT> implements a<h.c.a.d.a.g.a> {
    public final FaceRecognitionActivity activity;
    public final h.c.a.d.a.g.d reviewManager;

    @Override
    public final void a(r<h.c.a.d.a.g.a> request) {
        Intrinsics.checkNotNullParameter(request, "request");
        Context mContext = this.activity;
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        SharedPreferences sharedPref = mContext.getSharedPreferences("app_pref", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "mContext.getSharedPrefer…PRIVATE\n                )");
        // Written before the success check, so a failed request is not repeated either.
        sharedPref.edit().putBoolean("review_prompt_done", true).apply();
        // On success, the review flow runs through PlayCoreDialogWrapperActivity. The confirmation
        // intent and result receiver are attached as extras.
        if (request.g()) {
            Object result = request.f();
            Intrinsics.checkNotNullExpressionValue(result, "request.result");
            h.c.a.d.a.g.a reviewInfo = (h.c.a.d.a.g.a) result;
            h.c.a.d.a.g.d manager = this.reviewManager;

            FaceRecognitionActivity hostActivity = this.activity;
            Intent intent = new Intent(hostActivity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            n_2 taskSource = new n_2<>();
            intent.putExtra("result_receiver", new h.c.a.d.a.g.c_2(manager.b, taskSource));
            hostActivity.startActivity(intent);
            r flow = taskSource.a;
            Intrinsics.checkNotNullExpressionValue(flow, "manager.launchReviewFlow(this, reviewInfo)");
            // The activity finishes only after the flow completes.
            ReviewFlowCompleteListener completeListener = new ReviewFlowCompleteListener<>(this);
            Executor executor = h.c.a.d.a.i.e.a;
            flow.b.a(new h.c.a.d.a.i.g_2<>(executor, completeListener));
            flow.e();
            Intrinsics.checkNotNullExpressionValue(flow, "flow.addOnCompleteListen…h()\n                    }");
            return;
        }
        // If the request fails, the activity finishes at once.
        this.activity.finish();
    }

    public ReviewRequestListener(FaceRecognitionActivity activity, h.c.a.d.a.g.d reviewManager) {
        this.activity = activity;
        this.reviewManager = reviewManager;
    }
}
