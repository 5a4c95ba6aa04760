package scanning;

import android.content.Context;

import app.overlay.model.ResultListener;

import com.google.mlkit.vision.barcode.BarcodeScanning;

/**
 * Holds the ML Kit barcode scanner and the listener that receives each frame's decoded values.
 * The context is taken as the screen hands it on; the scanner needs none.
 */
public final class BarcodeScanner {
    public final ResultListener listener;
    public final com.google.mlkit.vision.barcode.BarcodeScanner scanner;

    public BarcodeScanner(Context context, ResultListener listener) {
        this.listener = listener;
        this.scanner = BarcodeScanning.getClient();
    }
}
