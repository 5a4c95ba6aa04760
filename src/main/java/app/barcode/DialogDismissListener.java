/*
 * Closes the loop on the face screen's dialog: on dismiss it shows the screen's info text again
 * and clears the image processor's dialogShowing flag. Both are reached through static accessors
 * on FaceRecognitionActivity.
 */
package app.barcode;

import android.content.DialogInterface;
import android.view.View;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

/**
 * Reverses DialogShowListener when a dialog is dismissed.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * The screen whose views and processor onDismiss updates; it is set once, in the constructor.
     */
    public final FaceRecognitionActivity activity;

    public DialogDismissListener(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // This shows the info text and clears dialogShowing.
        FaceRecognitionActivity.getInfoTextView(this.activity).setVisibility(View.VISIBLE);
        FaceRecognitionActivity.getImageProcessor(this.activity).dialogShowing = false;
    }
}
