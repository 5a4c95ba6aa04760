/*
 * Shows a full-width completion dialog that the user can close only with its ok button. That
 * button's label is set in code from the finished_positive_button string resource, replacing any
 * text the layout gives it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import bd.gov.nidw.nid.wallet.R;

import kotlin.jvm.internal.Intrinsics;

public final class FinishedDialog extends Dialog {
    public FinishedDialog(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The title bar is dropped; this must precede setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_finished);
        final Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final Button button = (Button)this.findViewById(R.id.ok_button);
        // Blocks the back key and outside taps, so tapping the ok button is what closes the
        // dialog.
        this.setCancelable(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FinishedDialog.this.dismiss();
            }
        });
        Intrinsics.checkNotNullExpressionValue(button, "okButton");
        // The label is set after inflation, so this string wins over the layout's text.
        button.setText(this.getContext().getString(R.string.finished_positive_button));
    }
}
