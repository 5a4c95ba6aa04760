/*
 * Completion handler for the Play review-info request. It first marks review_prompt_done in
 * app_pref. If the request succeeded, it launches the review flow on the activity and leaves
 * finishing to ReviewFlowCompleteListener. If the request failed, it finishes the activity at
 * once.
 */
package app.barcode;

import android.content.Context;
import android.content.SharedPreferences;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewRequestListener<ResultT> implements OnCompleteListener<ReviewInfo> {
    public final FaceRecognitionActivity activity;
    public final ReviewManager reviewManager;

    @Override
    public final void onComplete(Task<ReviewInfo> request) {
        Intrinsics.checkNotNullParameter(request, "request");
        Context mContext = this.activity;
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        SharedPreferences sharedPref = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "mContext.getSharedPrefer…PRIVATE\n                )");
        // The flag is written before the success check, so a failed request also counts as the one
        // attempt and later dismissals go straight to finishing. apply writes the flag
        // asynchronously.
        sharedPref.edit().putBoolean("review_prompt_done", true).apply();
        if (request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Intrinsics.checkNotNullExpressionValue(reviewInfo, "request.result");
            ReviewManager manager = this.reviewManager;

            FaceRecognitionActivity hostActivity = this.activity;
            Task<Void> flow = manager.launchReviewFlow(hostActivity, reviewInfo);
            Intrinsics.checkNotNullExpressionValue(flow, "manager.launchReviewFlow(this, reviewInfo)");
            ReviewFlowCompleteListener completeListener = new ReviewFlowCompleteListener<>(this);
            flow.addOnCompleteListener(completeListener);
            Intrinsics.checkNotNullExpressionValue(flow, "flow.addOnCompleteListen…h()\n                    }");
            // Returning here keeps the activity open until the review flow completes.
            return;
        }
        this.activity.finish();
    }

    /**
     * Holds the activity to finish and the manager that issued the request, which is reused to
     * launch the flow.
     */
    public ReviewRequestListener(FaceRecognitionActivity activity, ReviewManager reviewManager) {
        this.activity = activity;
        this.reviewManager = reviewManager;
    }
}
