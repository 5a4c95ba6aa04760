/*
 * Dismiss handler that decides whether to ask for an in-app review before leaving the face
 * recognition screen. If the app_pref flag review_prompt_done is set, it just finishes the
 * activity. Otherwise it requests a review flow and passes the result to ReviewRequestListener,
 * which sets that flag and later finishes the activity.
 */
package app.barcode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewPromptDismissListener implements DialogInterface.OnDismissListener {
    public final FaceRecognitionActivity activity;

    public ReviewPromptDismissListener(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Context mContext = this.activity;
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        SharedPreferences sharedPref = mContext.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "mContext.getSharedPrefer…PRIVATE\n                )");
        if (sharedPref.getBoolean("review_prompt_done", false)) {
            this.activity.finish();
            return;
        }
        FaceRecognitionActivity faceRecognitionActivity = this.activity;
        try {
            Context applicationContext = faceRecognitionActivity.getApplicationContext();
            // The application context is preferred for the ReviewManager, with the activity as the
            // fallback when it is null.
            Context context = applicationContext == null ? faceRecognitionActivity : applicationContext;
            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            ReviewRequestListener requestListener = new ReviewRequestListener<>(faceRecognitionActivity, manager);
            request.addOnCompleteListener(requestListener);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "play_store_review_failed");
            bundle.putString("content_type", "review_failed");
            faceRecognitionActivity.getAnalytics().logEvent("select_content", bundle);
            faceRecognitionActivity.finish();
        }
    }
}
