/*
 * Handles the file upload reply, and on HTTP 200 starts the second step. That step is a
 * form-encoded POST of jobId to helper.commenceUrl, whose reply CommenceCallback handles. A
 * non-200 reply reports onError with stage 1 and the code, and a network failure reports stage 1
 * with -1. An exception while building or enqueuing the commence call is recorded and reported as
 * stage 2 through CommenceFailureRunnable. Every callback call is posted to the activity's UI
 * thread, because OkHttp runs this off it.
 */
package app.upload;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileUploadCallback implements Callback {
    public final ServiceCallHelper helper;

    public FileUploadCallback(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        StringBuilder sb = new StringBuilder().append("File upload: Code= ").append(response.code()).append(", Body=");
        // Read the whole response body as text, using its declared charset or UTF-8
        ResponseBody body = response.body();
        String bodyText;
        if (body != null) {
            // string() consumes and closes the body, and any IOException it throws propagates out
            // of onResponse before a callback is reported.
            bodyText = body.string();
        } else {
            bodyText = null;
        }
        Log.d("ServiceCallHelper", sb.append(bodyText).toString());
        // Only exactly 200 moves on; a 201 or 202 from the upload is reported as a stage 1 error.
        if (response.code() == 200) {
            ServiceCallHelper serviceCallHelper = this.helper;
            Objects.requireNonNull(serviceCallHelper);
            // Form-encoded body carrying the job id
            String content = "jobId=" + serviceCallHelper.jobId;
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            Charset charset = Charsets.UTF_8;
            // If the media type declares no charset, "; charset=utf-8" is appended and UTF-8
            // stays the encoding. Otherwise the declared charset encodes the bytes.
            if (mediaType != null) {
                // The parsed type has no charset parameter, so the first branch runs: the type
                // becomes "application/x-www-form-urlencoded; charset=utf-8", and the bytes stay
                // UTF-8.
                Charset mediaCharset = mediaType.charset(null);
                if (mediaCharset == null) {
                    mediaType = MediaType.parse(mediaType + "; charset=utf-8");
                } else {
                    charset = mediaCharset;
                }
            }
            byte[] bytes = content.getBytes(charset);
            int length = bytes.length;
            // Offset 0 and the full array length make the whole encoded string the request body.
            RequestBody requestBody = RequestBody.create(bytes, mediaType, 0, length);
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(serviceCallHelper.commenceUrl);
                requestBuilder.method("POST", requestBody);
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                Request request = requestBuilder.build();
                OkHttpClient client = serviceCallHelper.client;
                Objects.requireNonNull(client);
                // enqueue returns at once; the commence reply arrives later on an OkHttp thread in
                // CommenceCallback.
                client.newCall(request).enqueue(new CommenceCallback(serviceCallHelper));
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                // The error is posted to the UI thread, as the other callback paths are.
                serviceCallHelper.activity.runOnUiThread(new CommenceFailureRunnable(serviceCallHelper));
            }
        } else {
            this.helper.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // response.code() is still readable here even though the body was consumed
                    // above.
                    FileUploadCallback.this.helper.callback.onError(1, response.code());
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        this.helper.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FileUploadCallback.this.helper.callback.onError(1, -1);
            }
        });
        // The UI report is posted first, then the exception is recorded and logged.
        FirebaseCrashlytics.getInstance().recordException(e);
        Log.d("ServiceCallHelper", "File upload: " + e);
    }
}
