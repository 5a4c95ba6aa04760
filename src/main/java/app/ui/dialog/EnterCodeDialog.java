package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import bd.gov.nidw.nid.wallet.R;

/**
 * Non-cancelable dialog for typing a code. Its three buttons share EnterCodeButtonListener and are
 * told apart by action index.
 */
public final class EnterCodeDialog extends Dialog {

    public static interface EnterCodeListener {
        void onCodeEntered(String code);
    }

    public EnterCodeDialog(Context context) {
        super(context);
    }

    /**
     * May stay null. A confirmed code is then dropped, but the dialog still closes.
     */
    public EnterCodeListener listener;

    @Override
    public void onCreate(Bundle bundle) {
        Window window;
        super.onCreate(bundle);
        // Feature 1 removes the title bar. It has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_enter_code);
        setCancelable(false);
        if (getWindow() != null && (window = getWindow()) != null) {
            // -1 and -2 give full width and a height that wraps the content.
            window.setLayout(-1, -2);
        }
        ((Button) findViewById(R.id.doneInputButton)).setOnClickListener(new EnterCodeButtonListener(0, this));
        ((Button) findViewById(R.id.cancelInputButton)).setOnClickListener(new EnterCodeButtonListener(1, this));
        ((Button) findViewById(R.id.clearInputButton)).setOnClickListener(new EnterCodeButtonListener(2, this));
        ((EditText) findViewById(R.id.codeEditText)).requestFocus();
    }

}
