/*
 * Checks the app's language handling and the screens around it. startWith saves or removes the
 * language in app_pref, reruns App.onCreate and reads the static Utils.locale, which setUp saves
 * and tearDown restores. Screen tests build each activity with Robolectric, click its views, then
 * check the preferences written and the next started intent.
 * ShadowApplication.checkActivities(true) makes startActivity throw when no activity resolves the
 * intent, which is how the tests reach the toast fallbacks and the market-to-web-store fallback.
 * Per-test Config qualifiers set the system language for the cases that depend on it.
 */
package bd.gov.nidw.nid.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.ui.dialog.LanguageSelectDialog;
import app.util.Utils;

import bd.gov.nidw.nid.wallet.activities.AppInfoActivity;
import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;
import bd.gov.nidw.nid.wallet.activities.IntroFaceRecognitionActivity;
import bd.gov.nidw.nid.wallet.activities.SelectLanguageActivity;
import bd.gov.nidw.nid.wallet.activities.SettingsActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** App start, first-run language choice, settings, app info and the face intro screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {
    private static final String SETTINGS_BN = "সেটিংস";
    /**
     * Cast to App so the tests can rerun onCreate on the live application.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private Locale savedLocale;

    @Before
    public void setUp() {
        // Utils.locale is static and would otherwise carry one test's language into the next.
        savedLocale = Utils.locale;
        ProcessCameraProvider.reset();
    }

    @After
    public void tearDown() {
        Utils.locale = savedLocale;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the language (null removes it), reruns App.onCreate and returns the applied language. */
    private String startWith(String saved) {
        SharedPreferences.Editor e = prefs().edit();
        (saved == null ? e.remove("language") : e.putString("language", saved)).commit();
        app.onCreate();
        idle();
        return Utils.locale.getLanguage();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // null when the activity started nothing.
        return i == null ? null : i.getComponent().getClassName();
    }

    // 1. App start

    @Test
    public void appStartAppliesSavedLanguageElseSystemAndAsksForPushToken() {
        idle();
        int tokenLogs = ShadowLog.getLogsForTag("SplashActivity").size();
        // Under the default test locale, nothing saved gives en. A saved fr is not accepted and
        // falls back to bn, and a saved en gives en.
        assertEquals("en", startWith(null));
        assertEquals("bn", startWith("bn"));
        assertEquals("bn", startWith("fr"));
        assertEquals("en", startWith("en"));
        // The four reruns add four SplashActivity log entries, the push-token requests.
        assertEquals(tokenLogs + 4, ShadowLog.getLogsForTag("SplashActivity").size());
        // The last rerun saved en, so resources now resolve in English.
        assertEquals("Settings", app.getString(R.string.settings_title));
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherSystemLanguageGivesBengaliButSavedEnglishWins() {
        // With a French system locale and nothing saved, the app picks bn; a saved en still
        // overrides it.
        assertEquals("bn", startWith(null));
        assertEquals("en", startWith("en"));
    }

    @Test
    public void configurationChangeKeepsAppLanguage() {
        startWith("bn");
        assertEquals(SETTINGS_BN, app.getString(R.string.settings_title));
        // What the system does on rotation: the device locale comes back with the new configuration.
        Resources res = app.getResources();
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.setLocale(Locale.ENGLISH);
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration arrives with the English locale and landscape. onConfigurationChanged
        // must restore bn while keeping the new orientation.
        res.updateConfiguration(cfg, res.getDisplayMetrics());
        app.onConfigurationChanged(cfg);
        assertEquals("bn", res.getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, res.getConfiguration().orientation);
        assertEquals(SETTINGS_BN, app.getString(R.string.settings_title));
    }

    // 2. First run

    private static void assertTicks(Activity a, int bn, int en) {
        assertEquals(bn, a.findViewById(R.id.bnTickImageView).getVisibility());
        assertEquals(en, a.findViewById(R.id.enTickImageView).getVisibility());
    }

    @Test
    public void firstRunChoosingBengaliSavesItOpensScannerWithTokenInBengali() {
        Intent in = new Intent(app, SelectLanguageActivity.class).putExtra("FRS_TOKEN_EXTRA", "tok");
        SelectLanguageActivity a = Robolectric.buildActivity(SelectLanguageActivity.class, in).setup().get();
        // The system is English here, so the English tick shows first.
        assertTicks(a, View.INVISIBLE, View.VISIBLE);
        a.findViewById(R.id.bnLangLinearLayout).performClick();
        assertTicks(a, View.VISIBLE, View.INVISIBLE);
        // Tapping Bengali only moves the tick: nothing is saved and no activity starts until
        // Agree.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(shadowOf(a).peekNextStartedActivity());

        a.findViewById(R.id.agreeButton).performClick();
        assertEquals("bn", prefs().getString("language", null));
        assertTrue(prefs().getBoolean("language_selection_done", false));
        assertTrue(a.isFinishing());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), started.getComponent().getClassName());
        // The token extra passed to this screen is forwarded to the scanner.
        assertEquals("tok", started.getStringExtra("FRS_TOKEN_EXTRA"));

        BarcodeActivity b = Robolectric.buildActivity(BarcodeActivity.class, started).setup().get();
        // A scanner built from that intent already shows Bengali strings in both its menu and its
        // error text.
        assertEquals(SETTINGS_BN, b.getString(R.string.menu_settings));
        assertTrue(((TextView) b.findViewById(R.id.error_text_view)).getText().toString().startsWith("এই কোডটি"));
    }

    @Test
    @Config(qualifiers = "bn")
    public void bengaliSystemTicksBengaliAndAgreeingToEnglishForwardsNoToken() {
        SelectLanguageActivity a = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        assertTicks(a, View.VISIBLE, View.INVISIBLE);
        a.findViewById(R.id.enLangLinearLayout).performClick();
        a.findViewById(R.id.agreeButton).performClick();
        assertEquals("en", prefs().getString("language", null));
        assertEquals("en", Utils.locale.getLanguage());
        // Built without an intent extra, so the forwarded intent carries no token either.
        assertFalse(shadowOf(a).getNextStartedActivity().hasExtra("FRS_TOKEN_EXTRA"));
    }

    // 3. Settings

    @Test
    public void instructionsSwitchShowsAndStoresInverseOfNeverShow() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", s.getTitle().toString());
        CompoundButton sw = s.findViewById(R.id.showInstructionsSwitch);
        // The switch shows the inverse of face_intro_never_show, so with nothing stored it starts
        // checked.
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        assertTrue(prefs().getBoolean("face_intro_never_show", false));

        sw = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.showInstructionsSwitch);
        // A fresh activity reads the stored true and shows the switch unchecked.
        assertFalse(sw.isChecked());
        sw.setChecked(true);
        // The default is true here, so passing needs a stored false, not a missing key.
        assertFalse(prefs().getBoolean("face_intro_never_show", true));
    }

    @Test
    public void languageDialogSavesOtherLanguageAndRecreatesOnlyOnChange() {
        // c.get() returns the controller's current instance, which changes after a recreate;
        // assertSame and assertNotSame tell whether the screen was recreated.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = c.get();
        assertEquals("English", ((TextView) s.findViewById(R.id.currentLanguageTextView)).getText().toString());

        s.findViewById(R.id.appLanguageLayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LanguageSelectDialog);
        assertTrue(((RadioButton) d.findViewById(R.id.enRadioButton)).isChecked());
        // Closing the dialog without a choice keeps the same instance.
        d.dismiss();
        idle();
        assertSame(s, c.get());

        s.findViewById(R.id.appLanguageLayout).performClick();
        d = ShadowDialog.getLatestDialog();
        // Picking the other language closes the dialog, saves bn and recreates the screen with
        // Bengali titles and labels.
        d.findViewById(R.id.bnRadioButton).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("bn", prefs().getString("language", null));
        SettingsActivity again = c.get();
        assertNotSame(s, again);
        assertEquals("বাংলা", ((TextView) again.findViewById(R.id.currentLanguageTextView)).getText().toString());
        assertEquals(SETTINGS_BN, again.getTitle().toString());
    }

    @Test
    public void settingsRowsOpenAppInfoAndPrivacyPolicyOrToastWhenNothingOpensIt() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.appInfoLayout).performClick();
        assertEquals(AppInfoActivity.class.getName(), next(s));

        s.findViewById(R.id.privacyPolicyLayout).performClick();
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(s.privacyPolicyUrl), view.getData());
        // Without checkActivities the view intent counts as started, so no error toast shows.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(app).checkActivities(true);
        // With checking on and no handler registered, the start fails and the
        // error_url_intent_open toast shows.
        s.findViewById(R.id.privacyPolicyLayout).performClick();
        assertEquals(app.getString(R.string.error_url_intent_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewTriesMarketThenWebStoreThenToasts() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String pkg = app.getPackageName();
        s.findViewById(R.id.reviewLayout).performClick();
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(s).getNextStartedActivity().getData());
        // The market intent alone is started; the web-store fallback is not tried when the market
        // start succeeds.
        assertNull(shadowOf(s).getNextStartedActivity());

        shadowOf(app).checkActivities(true);
        s.findViewById(R.id.reviewLayout).performClick();
        // With checking on and no handlers, neither intent opens and error_app_review shows.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_app_review), ShadowToast.getTextOfLatestToast());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registering a browser for the web-store address lets the fallback succeed.
        // ShadowToast.reset clears the earlier toast so the null check is meaningful.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        ShadowToast.reset();
        s.findViewById(R.id.reviewLayout).performClick();
        assertEquals(web, shadowOf(s).getNextStartedActivity().getData());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void settingsUpAndBackReturnToScanner() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Up and back both start the scanner and finish settings.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertEquals(BarcodeActivity.class.getName(), next(s));
        assertTrue(s.isFinishing());

        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.onBackPressed();
        assertEquals(BarcodeActivity.class.getName(), next(s));
        assertTrue(s.isFinishing());
    }

    // 4. App info

    @Test
    public void appInfoShowsVersionAndUpFinishes() {
        AppInfoActivity a = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Version 1.1.45", ((TextView) a.findViewById(R.id.versionNameTextView)).getText().toString());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    // 5. Face intro

    private IntroFaceRecognitionActivity intro(boolean skipping) {
        Intent in = new Intent(app, IntroFaceRecognitionActivity.class).putExtra("jobId", "J").putExtra("url", "U");
        if (skipping) {
            in.putExtra("skippingBarcode", true);
        }
        return Robolectric.buildActivity(IntroFaceRecognitionActivity.class, in).setup().get();
    }

    @Test
    public void introContinueSavesNeverShowOnlyWhenTickedAndPassesExtras() {
        IntroFaceRecognitionActivity a = intro(true);
        a.findViewById(R.id.continueButton).performClick();
        // Continuing unticked writes no key at all, not false.
        assertFalse(prefs().contains("face_intro_never_show"));

        a = intro(true);
        a.findViewById(R.id.dontShowCheckbox).performClick();
        a.findViewById(R.id.continueButton).performClick();
        assertTrue(prefs().getBoolean("face_intro_never_show", false));
        assertTrue(a.isFinishing());
        Intent face = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceRecognitionActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("J", face.getStringExtra("jobId"));
        assertEquals("U", face.getStringExtra("url"));
        // Ticking saves true, finishes, and passes jobId, url and skippingBarcode on to the face
        // screen.
        assertTrue(face.getBooleanExtra("skippingBarcode", false));
    }

    @Test
    public void introCancelAndBackOpenScannerUnlessSkippingBarcode() {
        // Covers all four combinations of back or cancel with skippingBarcode. The scanner opens
        // only when not skipping, and the intro finishes in every case.
        for (boolean back : new boolean[] {false, true}) {
            for (boolean skipping : new boolean[] {false, true}) {
                IntroFaceRecognitionActivity a = intro(skipping);
                if (back) {
                    a.onBackPressed();
                } else {
                    a.findViewById(R.id.cancelImageView).performClick();
                }
                String why = (back ? "back" : "cancel") + " skipping=" + skipping;
                assertEquals(why, skipping ? null : BarcodeActivity.class.getName(), next(a));
                assertTrue(why, a.isFinishing());
            }
        }
    }
}
