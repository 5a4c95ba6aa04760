/*
 * Lets the user switch the app language between "bn" and "en" with two radio buttons. The button
 * to preselect comes from the "language" entry in the "app_pref" preferences, or from
 * LanguageHelper's system language if that entry is missing. Picking the other button calls
 * LanguageHelper.setAppLanguage and dismisses the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bd.gov.nidw.nid.wallet.R;

import core.android.app.nid.wallet.util.LanguageHelper;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageSelectDialog extends Dialog {
    /**
     * Holds the language read in onCreate; choosing a button does not update it.
     */
    public String language;

    public LanguageSelectDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Window window;
        RadioButton radioButton;
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language_select);
        if (getWindow() != null && (window = getWindow()) != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Context context = getContext();
        // Read first because it serves as the fallback for the preference lookup below.
        String defaultLanguage = LanguageHelper.getSystemLanguage(context);
        Intrinsics.checkNotNullParameter(context, "mContext");
        // When "language" has never been saved, the system language from LanguageHelper is used.
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String savedLanguage = sharedPreferences.getString("language", defaultLanguage);
        // getString returns null only when both the stored value and the default are null, so this
        // throws only if nothing is saved and getSystemLanguage gave null.
        Intrinsics.checkNotNull(savedLanguage);
        this.language = savedLanguage;
        // Only an exact "bn" preselects Bangla; any other value, such as "en" or "fr", checks the
        // English button.
        if (Intrinsics.areEqual(savedLanguage, "bn")) {
            radioButton = (RadioButton) findViewById(R.id.bnRadioButton);
            Intrinsics.checkNotNullExpressionValue(radioButton, "bnRadioButton");
        } else {
            radioButton = (RadioButton) findViewById(R.id.enRadioButton);
            Intrinsics.checkNotNullExpressionValue(radioButton, "enRadioButton");
        }
        // The button is checked before the listener is attached, so preselection does not trigger
        // setAppLanguage.
        radioButton.setChecked(true);
        ((RadioGroup) findViewById(R.id.languageSelectRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                Context context;
                String selected;
                // Checking the button that is already selected does not fire this callback, so the
                // dialog stays open until a different choice is made.
                if (checkedId != R.id.bnRadioButton) {
                    if (checkedId != R.id.enRadioButton) {
                        // Ignores ids other than the two language buttons.
                        return;
                    }
                    context = LanguageSelectDialog.this.getContext();
                    selected = "en";
                } else {
                    context = LanguageSelectDialog.this.getContext();
                    selected = "bn";
                }
                LanguageHelper.setAppLanguage(context, selected, true);
                // Dismisses only after the new language has been handed to LanguageHelper.
                LanguageSelectDialog.this.dismiss();
            }
        });
    }
}
