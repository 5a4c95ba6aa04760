/*
 * Runnable bound to one FaceRecognitionActivity. When run, it hides the back image, both switch
 * toggles, the info text and the bounding-box overlay, and shows the loading animation view. Each
 * view field is checked first, and an unset one throws UninitializedPropertyAccessException with
 * the field's name. It must therefore only run after the activity has bound its views.
 */
package app.barcode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import bd.gov.nidw.nid.wallet.R;
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;
import bd.gov.nidw.nid.wallet.activities.helpers.views.BoundingBoxView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Swaps the capture controls for the loading view.
 */
public final class HideViewsRunnable implements Runnable {
    public final FaceRecognitionActivity activity;

    public HideViewsRunnable(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void run() {
        // Views are changed one at a time. If a later field is unset, the earlier views have
        // already been hidden or shown when the exception is thrown.
        ImageView backImageView = this.activity.backImageView;
        if (backImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backImageView");
        }
        backImageView.setVisibility(View.GONE);
        ViewGroup loadingAnimationView = this.activity.loadingAnimationView;
        if (loadingAnimationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingAnimationView");
        }
        loadingAnimationView.setVisibility(View.VISIBLE);
        ToggleButton flashSwitch = this.activity.flashSwitch;
        if (flashSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("flashSwitch");
        }
        flashSwitch.setVisibility(View.GONE);
        ToggleButton facingSwitch = this.activity.facingSwitch;
        if (facingSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("facingSwitch");
        }
        facingSwitch.setVisibility(View.GONE);
        FaceRecognitionActivity.getInfoTextView(this.activity).setVisibility(View.GONE);
        // The overlay comes from the activity's view cache, and a null result makes the check
        // below throw a NullPointerException.
        BoundingBoxView boundingBoxView = (BoundingBoxView) this.activity.findCachedView(R.id.overlayView);
        Intrinsics.checkNotNullExpressionValue(boundingBoxView, "overlayView");
        boundingBoxView.setVisibility(View.GONE);
    }
}
