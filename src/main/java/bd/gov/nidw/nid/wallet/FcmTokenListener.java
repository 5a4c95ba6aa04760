/*
 * Completion callback for the messaging token request started in App.onCreate; on success it
 * writes one debug log line, and on failure it does nothing.
 */
package bd.gov.nidw.nid.wallet;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.jetbrains.annotations.NotNull;

public final class FcmTokenListener<TResult> implements OnCompleteListener<String> {
    public final static FcmTokenListener INSTANCE = new FcmTokenListener();

    @Override
    public final void onComplete(@NotNull Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }
        // Only the arrival is logged; the token value from the task is never read here.
        Log.d("SplashActivity", "FCM Token received");
    }
}
