package scanning;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the raw values of all barcodes found in a frame to the presenter's listener as one list.
 * A failed scan is left to BarcodeFailureListener.
 */
public final class BarcodeSuccessListener<TResult> implements OnCompleteListener<List<Barcode>> {
    public final BarcodeScanner presenter;

    public BarcodeSuccessListener(BarcodeScanner presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Task<List<Barcode>> task) {
        if (!task.isSuccessful()) {
            return;
        }
        ArrayList<String> results = new ArrayList<>();
        for (Barcode barcode : task.getResult()) {
            results.add(barcode.getRawValue());
        }
        presenter.listener.onResults(results);
    }
}
