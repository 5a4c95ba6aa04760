package bd.gov.nidw.nid.wallet.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.barcode.BaseActivity;

/**
 * Launcher: the language screen until a language has been agreed, the barcode screen after that.
 * A token in the launch intent is handed on.
 */
public final class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        Class<?> next = sp.getBoolean("language_selection_done", false) ? BarcodeActivity.class : SelectLanguageActivity.class;
        Intent intent = new Intent(this, next);
        if (getIntent().hasExtra("FRS_TOKEN_EXTRA")) {
            intent.putExtra("FRS_TOKEN_EXTRA", getIntent().getStringExtra("FRS_TOKEN_EXTRA"));
        }
        startActivity(intent);
        finish();
    }
}
