/*
 * Handles clicks for the three buttons of EnterCodeDialog, with action choosing what happens.
 * Action 0 submits the trimmed code and closes the dialog, 1 closes it, and 2 empties the text
 * field. Any other value throws on click. The dialog is held as Object and cast to EnterCodeDialog
 * each time.
 */
package app.ui.dialog;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import bd.gov.nidw.nid.wallet.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EnterCodeButtonListener implements View.OnClickListener {
    public final int action;
    public final Object dialog;

    public EnterCodeButtonListener(final int action, final Object dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        // code stays null unless the trimmed input has at least one character.
        String code = null;
        boolean isEmpty = true;
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    throw null;
                }
                ((EditText)((EnterCodeDialog)this.dialog).findViewById(R.id.codeEditText)).setText("");
            }
            else {
                ((EnterCodeDialog)this.dialog).dismiss();
            }
        }
        else {
            final EditText editText = (EditText)((EnterCodeDialog)this.dialog).findViewById(R.id.codeEditText);
            Intrinsics.checkNotNullExpressionValue(editText, "codeEditText");
            final Editable text = editText.getText();
            String rawText;
            if (text != null) {
                rawText = text.toString();
            }
            else {
                rawText = null;
            }
            String trimmed;
            if (rawText != null) {
                // Trimming drops surrounding whitespace: "  4821 " becomes "4821", while "   "
                // becomes "" and leaves isEmpty true.
                trimmed = StringsKt.trim((CharSequence) rawText).toString();
            }
            else {
                trimmed = null;
            }
            if (trimmed != null) {
                if (trimmed.length() != 0) {
                    isEmpty = false;
                }
                if (!isEmpty) {
                    code = trimmed;
                }
            }
            // Empty or whitespace-only input skips the listener, but the dialog is still dismissed
            // afterwards.
            if (code != null) {
                // The listener is a public field that callers may leave unset; with no listener,
                // the code is dropped.
                final EnterCodeDialog.EnterCodeListener listener = ((EnterCodeDialog)this.dialog).listener;
                if (listener != null) {
                    listener.onCodeEntered(code);
                }
            }
            ((EnterCodeDialog)this.dialog).dismiss();
        }
    }
}
