/*
 * Runnable that stops camera work on a FaceRecognitionActivity. It unbinds the use cases held by
 * its CameraController, then unchecks the flash toggle so it no longer shows as on. Both fields
 * must be set, or an UninitializedPropertyAccessException names the missing one.
 */
package app.barcode;

import android.widget.ToggleButton;

import app.camera.CameraController;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StopAnalyzerRunnable implements Runnable {
    public final FaceRecognitionActivity activity;

    public StopAnalyzerRunnable(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void run() {
        CameraController cameraController = this.activity.cameraXAnalyzer;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraXAnalyzer");
        }
        cameraController.unbindUseCases();
        ToggleButton toggleButton = this.activity.flashSwitch;
        if (toggleButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("flashSwitch");
        }
        toggleButton.setChecked(false);
    }
}
