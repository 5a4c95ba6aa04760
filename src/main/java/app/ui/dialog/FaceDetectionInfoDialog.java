/*
 * Shows a full-width help dialog. A closeButton dismisses it, and help_text_view scrolls its own
 * text when the text is longer than the view. setCancelable is never called here, so the back key
 * and outside taps also close it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import bd.gov.nidw.nid.wallet.R;

import kotlin.jvm.internal.Intrinsics;

public final class FaceDetectionInfoDialog extends Dialog {
    public FaceDetectionInfoDialog(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The title bar is dropped; this must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_face_detection_info);
        final Window window = this.getWindow();
        if (window != null) {
            // Widens the dialog to the screen while keeping its height to the content, matching
            // the other dialogs here.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView)this.findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FaceDetectionInfoDialog.this.dismiss();
            }
        });
        // ScrollingMovementMethod lets the TextView scroll its text itself, with no ScrollView
        // around it in the layout.
        final View viewById = this.findViewById(R.id.help_text_view);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById<TextView>(R.id.help_text_view)");
        ((TextView)viewById).setMovementMethod(new ScrollingMovementMethod());
    }
}
