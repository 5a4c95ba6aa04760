package app.barcode;

import android.content.DialogInterface;
import android.view.View;

import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity;

/**
 * Marks a dialog as showing. DialogDismissListener undoes both changes.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final FaceRecognitionActivity activity;

    public DialogShowListener(FaceRecognitionActivity faceRecognitionActivity) {
        this.activity = faceRecognitionActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        FaceRecognitionActivity.getImageProcessor(this.activity).dialogShowing = true;
        // The info text stays hidden while the dialog is up.
        FaceRecognitionActivity.getInfoTextView(this.activity).setVisibility(View.GONE);
    }
}
