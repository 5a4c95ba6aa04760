package app.barcode;

import android.content.DialogInterface;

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
        // 8 is View.GONE. The info text stays hidden while the dialog is up.
        FaceRecognitionActivity.getInfoTextView(this.activity).setVisibility(8);
    }
}
