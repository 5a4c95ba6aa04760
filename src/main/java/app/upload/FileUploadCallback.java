package app.upload;

import android.util.Log;

import h.c.d.m.i_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import l.a0;
import l.b0;
import l.d0;
import l.f;
import l.f0;
import l.g_2;
import l.h0;
import l.j0;

/**
 * Handles the file upload response. A 200 starts the commence call; anything else becomes a stage
 * 1 error.
 */
public final class FileUploadCallback implements g_2 {
    public final ServiceCallHelper helper;

    public FileUploadCallback(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public void a(f call, final h0 response) throws IOException {
        j.m.b.d.d(call, "call");
        j.m.b.d.d(response, "response");
        StringBuilder sb = new StringBuilder().append("File upload: Code= ").append(response.n).append(", Body=");
        // Read the whole response body as text, using its declared charset or UTF-8
        j0 body = response.q;
        String bodyText;
        if (body != null) {
            m.g_2 source = body.q();
            try {
                a0 contentType = body.k();
                Charset charset;
                if (contentType == null || (charset = contentType.a(j.q.a.a)) == null) {
                    charset = j.q.a.a;
                }
                bodyText = source.K(l.m0.c_2.r(source, charset));
            } catch (Throwable t) {
                h.c.a.c.a.u(source, t);
                throw t;
            }
            h.c.a.c.a.u(source, null);
        } else {
            bodyText = null;
        }
        // The full body is logged at debug level. A missing body is logged as "null".
        Log.d("ServiceCallHelper", sb.append(bodyText).toString());
        // Only exactly 200 moves on to commence. Other codes, even 201, fail at stage 1.
        if (response.n == 200) {
            ServiceCallHelper serviceCallHelper = this.helper;
            Objects.requireNonNull(serviceCallHelper);
            // Form-encoded body carrying the job id
            String content = "jobId=" + serviceCallHelper.jobId;
            a0 mediaType = a0.c("application/x-www-form-urlencoded");
            Charset charset = j.q.a.a;
            // If the media type declares no charset, "; charset=utf-8" is appended and j.q.a.a
            // stays the encoding. Otherwise the declared charset encodes the bytes.
            if (mediaType != null) {
                Charset mediaCharset = mediaType.a(null);
                if (mediaCharset == null) {
                    mediaType = a0.c(mediaType + "; charset=utf-8");
                } else {
                    charset = mediaCharset;
                }
            }
            byte[] bytes = content.getBytes(charset);
            int length = bytes.length;
            // Checks the offset 0 and the length against the array before the body is built.
            l.m0.c_2.c(bytes.length, 0, length);
            f0 requestBody = new f0(bytes, mediaType, length, 0);
            try {
                d0.a requestBuilder = new d0.a();
                requestBuilder.f(serviceCallHelper.commenceUrl);
                requestBuilder.d("POST", requestBody);
                // Sets the same form content type as a header as well.
                requestBuilder.a("Content-Type", "application/x-www-form-urlencoded");
                d0 request = requestBuilder.b();
                b0 client = serviceCallHelper.client;
                Objects.requireNonNull(client);
                j.m.b.d.d(request, "request");
                // The outcome of this request goes to CommenceCallback.
                new l.m0.g.e(client, request, false).f(new CommenceCallback(serviceCallHelper));
            } catch (Exception ex) {
                i_2.a().b(ex);
                serviceCallHelper.activity.runOnUiThread(new CommenceFailureRunnable(serviceCallHelper));
            }
        } else {
            this.helper.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // A non-200 upload status is reported as stage 1 with that status.
                    FileUploadCallback.this.helper.callback.onError(1, response.n);
                }
            });
        }
    }

    @Override
    public void b(f call, IOException e) {
        j.m.b.d.d(call, "call");
        j.m.b.d.d(e, "e");
        this.helper.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // No response was received, so the stage 1 error carries -1. It is queued before
                // the exception is passed on and logged.
                FileUploadCallback.this.helper.callback.onError(1, -1);
            }
        });
        i_2.a().b(e);
        Log.d("ServiceCallHelper", "File upload: " + e);
    }
}
