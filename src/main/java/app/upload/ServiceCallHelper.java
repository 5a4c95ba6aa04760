package app.upload;

import android.app.Activity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import l.b0;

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

    public b0 client;
    public final String uploadUrl;


    public ServiceCallHelper(Activity activity, String uploadUrl, String filePath, String jobId, UploadCallback uploadCallback) {
        j.m.b.d.d(activity, "activity");
        j.m.b.d.d(uploadUrl, "uploadUrl");
        j.m.b.d.d(filePath, "filePath");
        j.m.b.d.d(jobId, "jobId");
        j.m.b.d.d(uploadCallback, "callBack");
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        this.jobId = jobId;
        this.callback = uploadCallback;
        // Fixed commence endpoint, independent of uploadUrl.
        this.commenceUrl = "https://upload.example/api/v3/commence";

        // A default client is built and every field is copied into a fresh builder. Then x, y and
        // z are replaced with values built from 60 seconds.
        b0 baseClient = new b0(new b0.a());
        j.m.b.d.d(baseClient, "okHttpClient");
        b0.a builder = new b0.a();
        builder.a = baseClient.k;
        builder.b = baseClient.l_3;
        h.c.a.c.a.k(builder.c, baseClient.m);
        h.c.a.c.a.k(builder.d_3, baseClient.n);
        builder.e = baseClient.o;
        builder.f = baseClient.p;
        builder.g = baseClient.q_2;
        builder.h = baseClient.r;
        builder.i = baseClient.s;
        builder.j_3 = baseClient.t_2;
        builder.k = baseClient.u_2;
        builder.l_3 = baseClient.v;
        builder.m = baseClient.w;
        builder.n = baseClient.x;
        builder.o = baseClient.y;
        builder.p = baseClient.z;
        builder.q_2 = baseClient.A;
        builder.r = baseClient.B;
        builder.s = baseClient.C;
        builder.t_2 = baseClient.D;
        builder.u_2 = baseClient.E;
        builder.v = baseClient.F;
        builder.w = baseClient.G;
        builder.x = baseClient.H;
        builder.y = baseClient.I;
        builder.z = baseClient.J;
        builder.A = baseClient.K;
        builder.B = baseClient.L;
        builder.C = baseClient.M;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        j.m.b.d.d(timeUnit, "unit");
        builder.x = l.m0.c_2.b("timeout", 60L, timeUnit);
        j.m.b.d.d(timeUnit, "unit");
        builder.y = l.m0.c_2.b("timeout", 60L, timeUnit);
        j.m.b.d.d(timeUnit, "unit");
        builder.z = l.m0.c_2.b("timeout", 60L, timeUnit);
        // All later calls for this job use this client.
        this.client = new b0(builder);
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
