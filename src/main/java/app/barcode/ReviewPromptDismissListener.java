package app.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import h.c.a.c.a;
import h.c.a.d.a.i.n_2;
import h.c.a.d.a.i.r;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

/**
 * Requests an in-app review after a dialog closes. Every path ends with the activity finishing.
 */
public final class ReviewPromptDismissListener implements DialogInterface.OnDismissListener {
    public final FaceRecognitionActivity activity;

    public ReviewPromptDismissListener(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Context mContext = this.activity;
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        SharedPreferences sharedPref = mContext.getSharedPreferences("app_pref", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPref, "mContext.getSharedPrefer…PRIVATE\n                )");
        // ReviewRequestListener sets this flag once any review request completes. After that,
        // dismissal only finishes the activity.
        if (sharedPref.getBoolean("review_prompt_done", false)) {
            this.activity.finish();
            return;
        }
        FaceRecognitionActivity faceRecognitionActivity = this.activity;
        try {
            // Make sure the Play Core dialog wrapper activity is enabled
            a.e(faceRecognitionActivity.getPackageManager(),
                    new ComponentName(faceRecognitionActivity.getPackageName(),
                    "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1);
            Context applicationContext = faceRecognitionActivity.getApplicationContext();
            // Falls back to the activity when there is no application context.
            Context context = applicationContext == null ? faceRecognitionActivity : applicationContext;
            h.c.a.d.a.g.d manager = new h.c.a.d.a.g.d(new h.c.a.d.a.g.h_2(context));
            h.c.a.d.a.g.h_2 reviewService = manager.a;
            h.c.a.d.a.g.h_2.c.a(4, "requestInAppReview (%s)", new Object[]{reviewService.b});
            n_2 taskSource = new n_2<>();
            reviewService.a.b(new h.c.a.d.a.g.f(reviewService, taskSource, taskSource));
            r request = taskSource.a;
            // This listener records the flag and then either launches the review flow or finishes.
            ReviewRequestListener requestListener = new ReviewRequestListener<>(faceRecognitionActivity, manager);
            Executor executor = h.c.a.d.a.i.e.a;
            request.b.a(new h.c.a.d.a.i.g_2<>(executor, requestListener));
            request.e();
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "play_store_review_failed");
            bundle.putString("content_type", "review_failed");
            faceRecognitionActivity.getAnalytics().a("select_content", bundle);
            faceRecognitionActivity.finish();
        }
    }
}
