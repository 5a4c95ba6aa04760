package app.barcode;

import h.c.a.d.a.i.a;
import h.c.a.d.a.i.r;

import kotlin.jvm.internal.Intrinsics;

/**
 * Finishes the host activity when the review flow completes, whatever the result.
 */
public final class ReviewFlowCompleteListener<ResultT> implements a<Void> {
    public final ReviewRequestListener parent;

    public ReviewFlowCompleteListener(ReviewRequestListener reviewRequestListener) {
        this.parent = reviewRequestListener;
    }

    @Override
    public final void a(r<Void> result) {
        Intrinsics.checkNotNullParameter(result, "it");
        this.parent.activity.finish();
    }
}
