package app.upload;

import android.app.Activity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

/**
 * Per-job upload state and HTTP client. FileUploadCallback and CommenceCallback read these fields.
 */
public final class ServiceCallHelper {
    public final Activity activity;
    public final String filePath;
    public final String jobId;
    public final UploadCallback callback;
    public final String commenceUrl;
    public File outputFile;

    public OkHttpClient client;
    public final String uploadUrl;


    public ServiceCallHelper(Activity activity, String uploadUrl, String filePath, String jobId, UploadCallback uploadCallback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uploadUrl, "uploadUrl");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(jobId, "jobId");
        Intrinsics.checkNotNullParameter(uploadCallback, "callBack");
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        this.jobId = jobId;
        this.callback = uploadCallback;
        // Fixed commence endpoint, independent of uploadUrl.
        // The commence.url system property replaces it, so a run can point it at this machine.
        this.commenceUrl = System.getProperty("commence.url", "https://upload.example/api/v3/commence");

        // A default client is copied into a fresh builder. Then the call, connect and read
        // timeouts are set to 60 seconds.
        OkHttpClient baseClient = new OkHttpClient();
        Intrinsics.checkNotNullParameter(baseClient, "okHttpClient");
        OkHttpClient.Builder builder = baseClient.newBuilder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.callTimeout(60L, timeUnit);
        builder.connectTimeout(60L, timeUnit);
        builder.readTimeout(60L, timeUnit);
        // All later calls for this job use this client.
        this.client = builder.build();
    }

    /**
     * Results arrive on the activity's UI thread. Stage 1 is the file upload and stage 2 the
     * commence call. httpCode is the response status, or -1 when no response was received.
     */
    public static abstract interface UploadCallback {


        void onDone();

        void onSuccess();

        void onError(final int stage, final int httpCode);
    }
}
