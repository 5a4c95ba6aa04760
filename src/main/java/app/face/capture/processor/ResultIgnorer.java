package app.face.capture.processor;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ResultIgnorer<TResult> implements OnCompleteListener {
    /**
     * Holds no state and ignores its type parameter, so one shared instance serves everywhere.
     */
    public static final ResultIgnorer INSTANCE = new ResultIgnorer<>();

    @Override
    public final void onComplete(Task it) {
        // The completed detection task needs no further handling.
    }
}
