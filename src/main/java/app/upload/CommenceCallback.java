package app.upload;

import android.util.Log;

import h.c.d.m.i_2;

import java.io.IOException;

import l.f;
import l.g_2;
import l.h0;

/**
 * Handles the commence response. Every outcome reaches UploadCallback through runOnUiThread.
 */
public final class CommenceCallback implements g_2 {
    public final ServiceCallHelper helper;

    public CommenceCallback(ServiceCallHelper serviceCallHelper) {
        this.helper = serviceCallHelper;
    }

    @Override
    public void a(f call, final h0 response) {
        j.m.b.d.d(call, "call");
        j.m.b.d.d(response, "response");
        Log.d("ServiceCallHelper", "Notify web: Message=" + response.m + ", Code=" + response.n);
        // Only 200 and 202 count as success. Any other status, including other 2xx codes, goes to
        // onError stage 2 with that code.
        if (response.n == 202 || response.n == 200) {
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
                CommenceCallback.this.helper.callback.onError(2, response.n);
            }
        });
    }

    @Override
    public void b(f call, IOException e) {
        j.m.b.d.d(call, "call");
        j.m.b.d.d(e, "e");
        this.helper.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // No response exists, so the code is -1.
                CommenceCallback.this.helper.callback.onError(2, -1);
            }
        });
        i_2.a().b(e);
    }
}
