package core.android.app.nid.wallet.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.util.Utils;

import java.util.Locale;

/**
 * The app's language: the device's own, the one the app shows, and the saved choice.
 */
public final class LanguageHelper {
    /**
     * The device's language code, whatever language the app shows.
     */
    public static String getSystemLanguage(Context context) {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Makes the language the app's locale and, when save is set, stores it as "language".
     */
    public static void setAppLanguage(Context context, String language, boolean save) {
        Utils.locale = new Locale(language);
        if (save) {
            context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit()
                    .putString("language", language).apply();
        }
    }

    /**
     * Shows the app's locale through the context's resources.
     */
    public static void applyConfiguration(Context context, Configuration configuration) {
        Configuration config = new Configuration(configuration);
        config.setLocale(Utils.locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
