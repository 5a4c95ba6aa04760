/*
 * Intro screen shown before face recognition, with an animated GIF loaded into the image view by
 * Glide. It reads the skippingBarcode extra in onCreate. The continue button and the cancel image
 * get IntroFaceClickListener actions 0 and 1. The back key and the cancel image both open
 * BarcodeActivity unless skippingBarcode is true, and then finish this screen.
 */
package bd.gov.nidw.nid.wallet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import app.barcode.BaseActivity;

import bd.gov.nidw.nid.wallet.R;

import java.util.HashMap;

public final class IntroFaceRecognitionActivity extends BaseActivity {

    /**
     * Set once in onCreate and then read by onBackPressed and by the cancel listener through this
     * public field.
     */
    public boolean skippingBarcode = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!skippingBarcode) {
            Intent barcodeIntent = new Intent(this, BarcodeActivity.class);
            startActivity(barcodeIntent);
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_face_recognition);

        try {
            // A missing extra also gives false, so the barcode screen is reopened by default.
            skippingBarcode = getIntent().getBooleanExtra("skippingBarcode", false);
        } catch (Exception ex) {
            skippingBarcode = false;
        }

        Button continueButton = (Button) findViewCached(R.id.continueButton);
        continueButton.setOnClickListener(new IntroFaceClickListener(0, this));

        ImageView cancelImageView = (ImageView) findViewCached(R.id.cancelImageView);
        cancelImageView.setOnClickListener(new IntroFaceClickListener(1, this));

        ImageView faceIntroImageView = (ImageView) findViewCached(R.id.faceIntroImageView);
        Glide.with(this)
                .asGif()
                .load(R.drawable.face_turn)
                .into(faceIntroImageView);
    }


    public HashMap viewCache;
    /**
     * Lazily built id-to-view map, the same as in the other activities; a null lookup is retried
     * on each call.
     */
    @Nullable
    public View findViewCached(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        Object obj = viewCache.get(id);
        if (obj == null) {
            obj = findViewById(id);
            viewCache.put(id, obj);
        }
        return (View) obj;
    }
}
