/*
 * Base activity that pins screens built on it to the locale in Utils.locale, gives them a Firebase
 * Analytics handle and slightly raises the action bar. The locale is set in the constructor and
 * the analytics instance in onCreate, so getAnalytics only works once onCreate has run.
 * updateTitle can be called later to reset the title from the activity's manifest label.
 */
package app.barcode;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public class BaseActivity extends AppCompatActivity {
    public FirebaseAnalytics analytics;

    /**
     * applyOverrideConfiguration must run before the first getResources or getAssets call, so the
     * constructor is the earliest safe point to set it.
     */
    public BaseActivity() {
        Configuration override = new Configuration();
        override.setLocale(Utils.locale);
        applyOverrideConfiguration(override);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            Resources res = getResources();
            // One density-independent pixel converted to pixels; at density 3.0 the elevation is 3
            // px.
            float elevation = 1.0f * res.getDisplayMetrics().density;
            supportActionBar.setElevation(elevation);
        }
    }

    public final FirebaseAnalytics getAnalytics() {
        FirebaseAnalytics analytics = this.analytics;
        // Reached when getAnalytics is called before onCreate has assigned the field.
        if (analytics == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mFirebaseAnalytics");
        }

        return analytics;
    }

    public final void updateTitle() {
        try {
            PackageManager packageManager = this.getPackageManager();
            ComponentName compName = this.getComponentName();
            ActivityInfo activityInfo = packageManager.getActivityInfo(compName, PackageManager.GET_META_DATA);
            int titleRes = activityInfo.labelRes;
            // A labelRes of 0 means the manifest gives no label resource, so the current title is
            // left as it is.
            if (titleRes != 0) {
                this.setTitle(titleRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The current title is kept.
        }
    }
}
