/*
 * Sets the app language when the process starts, then asks for the messaging token. The language
 * comes from the "language" entry in the "app_pref" preferences, or from the device language when
 * that entry is absent. Only "en" stays English and every other value becomes "bn". The token
 * result goes to FcmTokenListener.INSTANCE. Each later configuration change is passed back through
 * LanguageHelper.applyConfiguration.
 */
package bd.gov.nidw.nid.wallet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import core.android.app.nid.wallet.util.LanguageHelper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        String systemLang = LanguageHelper.getSystemLanguage(this);
        SharedPreferences preferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String currLanguage = preferences.getString("language", systemLang);
        Objects.requireNonNull(currLanguage);
        // The value is narrowed to exactly two languages, so a stored or device value such as "fr"
        // yields "bn".
        String appLanguage = currLanguage.equals("en") ? "en" : "bn";
        LanguageHelper.setAppLanguage(this, appLanguage, false);
        LanguageHelper.applyConfiguration(this, getBaseContext().getResources().getConfiguration());
        // The token request is asynchronous, and the listener runs once when the task finishes,
        // whether it succeeded or failed.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(FcmTokenListener.INSTANCE);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.applyConfiguration(this, newConfig);
    }
}
