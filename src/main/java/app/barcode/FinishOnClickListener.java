/*
 * Dialog click handler that finishes the BarcodeActivity it was built with. It ignores the button
 * index, so any button has the same effect.
 */
package app.barcode;

import android.content.DialogInterface;

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final BarcodeActivity activity;

    public FinishOnClickListener(BarcodeActivity barcodeActivity) {
        this.activity = barcodeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
