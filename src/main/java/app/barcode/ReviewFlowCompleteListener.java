/*
 * Final step of the in-app review chain. When the launched review flow task completes, whether it
 * succeeded or not, it finishes the FaceRecognitionActivity held by the ReviewRequestListener that
 * created it.
 */
package app.barcode;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewFlowCompleteListener<ResultT> implements OnCompleteListener<Void> {
    public final ReviewRequestListener parent;

    public ReviewFlowCompleteListener(ReviewRequestListener reviewRequestListener) {
        this.parent = reviewRequestListener;
    }

    @Override
    public final void onComplete(Task<Void> result) {
        Intrinsics.checkNotNullParameter(result, "it");
        this.parent.activity.finish();
    }
}
