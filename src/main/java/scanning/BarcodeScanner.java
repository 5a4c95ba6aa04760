package scanning;

import android.content.Context;

import app.overlay.model.ResultListener;

import com.google.mlkit.vision.barcode.BarcodeScanning;

/**
 * Holds the ML Kit barcode scanner and the listener that receives each frame's decoded values.
 */
public final class BarcodeScanner {
    public final Context context;
    public final ResultListener listener;
    public final com.google.mlkit.vision.barcode.BarcodeScanner scanner;

    public BarcodeScanner(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.scanner = BarcodeScanning.getClient();
    }
}
