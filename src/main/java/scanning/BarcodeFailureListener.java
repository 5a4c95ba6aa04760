package scanning;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.ArrayList;

/**
 * A failed scan counts as a frame with no barcode: the listener gets an empty list.
 */
public final class BarcodeFailureListener implements OnFailureListener {
    public final BarcodeScanner presenter;

    public BarcodeFailureListener(BarcodeScanner presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Exception e) {
        presenter.listener.onResults(new ArrayList<>());
    }
}
