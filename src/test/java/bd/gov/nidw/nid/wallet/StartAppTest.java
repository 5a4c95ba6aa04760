/*
 * Launches SplashActivity under Robolectric with the package's launch intent, optionally carrying
 * extra values. It then reports which activity was started next, with its FRS_TOKEN_EXTRA if
 * present. The test checks that routing depends on the language_selection_done flag in the
 * app_pref preferences, and that a token passed at launch reaches BarcodeActivity.
 */
package bd.gov.nidw.nid.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;
import bd.gov.nidw.nid.wallet.activities.SelectLanguageActivity;
import bd.gov.nidw.nid.wallet.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher, as the README's start command does, and says where it lands. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private static String launch(Intent extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started at " + launcher.getComponent().getShortClassName() + ", landed on " + next.getComponent().getShortClassName());
        // For example, a started BarcodeActivity carrying the token tok gives its class name, a
        // space, then tok.
        return next.getComponent().getClassName() + (next.hasExtra("FRS_TOKEN_EXTRA") ? " " + next.getStringExtra("FRS_TOKEN_EXTRA") : "");
    }

    @Test
    public void firstStartOpensLanguageScreenThenBarcodeScreenWithToken() {
        assertEquals(SelectLanguageActivity.class.getName(), launch(null));

        // commit() writes synchronously, so the flag is stored before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("language_selection_done", true).commit();
        assertEquals(BarcodeActivity.class.getName(), launch(null));
        // launch copies the extras onto the launch intent, and SplashActivity passes the token on
        // to BarcodeActivity.
        assertEquals(BarcodeActivity.class.getName() + " tok", launch(new Intent().putExtra("FRS_TOKEN_EXTRA", "tok")));
    }
}
