/*
 * Handles the reply to the commence POST that FileUploadCallback sends after a successful upload.
 * Codes 200 and 202 report onSuccess. Any other code reports onError with stage 2 and that code,
 * and a network failure reports stage 2 with -1. OkHttp calls this off the main thread, so every
 * callback is posted to the activity's UI thread.
 */
package app.upload;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class CommenceCallback implements Callback {
    public final ServiceCallHelper helper;

    public CommenceCallback(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public void onResponse(Call call, final Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        Log.d("ServiceCallHelper", "Notify web: Message=" + response.message() + ", Code=" + response.code());
        // The body is not read here; the status code stays available after closing, since the
        // Response object holds it.
        response.close();
        // A 201 or 204 reply counts as an error here.
        if (response.code() == 202 || response.code() == 200) {
            this.helper.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    CommenceCallback.this.helper.callback.onSuccess();
                }
            });
            return;
        }
        this.helper.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CommenceCallback.this.helper.callback.onError(2, response.code());
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        this.helper.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                CommenceCallback.this.helper.callback.onError(2, -1);
            }
        });
        // The failure is recorded after posting, so reporting to the UI does not wait on
        // Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
