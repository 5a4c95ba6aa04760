/*
 * Builds a full-width, non-cancelable dialog for typing a code into codeEditText. Its done, cancel
 * and clear buttons each get an EnterCodeButtonListener, with action 0, 1 and 2 in that order. The
 * done handler reads the listener field at click time, so it must be assigned before the user taps
 * done for the code to be delivered.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import bd.gov.nidw.nid.wallet.R;

public final class EnterCodeDialog extends Dialog {

    public static interface EnterCodeListener {
        void onCodeEntered(String code);
    }

    public EnterCodeDialog(Context context) {
        super(context);
    }

    /**
     * Receives the trimmed, non-empty code when done is tapped.
     */
    public EnterCodeListener listener;

    @Override
    public void onCreate(Bundle bundle) {
        Window window;
        super.onCreate(bundle);
        // The title bar has to be removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enter_code);
        // Back presses and outside taps do not close the dialog, so the user leaves through done
        // or cancel.
        setCancelable(false);
        if (getWindow() != null && (window = getWindow()) != null) {
            // Full width and a height that wraps the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((Button) findViewById(R.id.doneInputButton)).setOnClickListener(new EnterCodeButtonListener(0, this));
        ((Button) findViewById(R.id.cancelInputButton)).setOnClickListener(new EnterCodeButtonListener(1, this));
        ((Button) findViewById(R.id.clearInputButton)).setOnClickListener(new EnterCodeButtonListener(2, this));
        ((EditText) findViewById(R.id.codeEditText)).requestFocus();
    }

}
