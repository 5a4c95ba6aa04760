/*
 * Runs one of three actions on a FaceRecognitionActivity when a view is clicked, chosen by the
 * integer fixed at construction. The activity is stored as Any and cast only when a branch uses
 * it, so the wrong type fails at click time. Any action outside 0 to 2 throws
 * NullPointerException.
 */
package unnamed

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import bd.gov.nidw.nid.wallet.activities.BarcodeActivity
import bd.gov.nidw.nid.wallet.activities.FaceRecognitionActivity

// Click handler for FaceRecognitionActivity: 0 leaves the screen, 1 shows the info dialog, 2 asks for the camera permission.
class FaceRecognitionClickListener(val action: Int, val activity: Any): View.OnClickListener {
    override fun onClick(view: View?) {
        when (this.action) {
            0 -> {
                faceActivity.apply {
                    // When skippingBarcode is true the screen just finishes, otherwise
                    // BarcodeActivity is opened first.
                    if (!skippingBarcode) {
                        startActivity(Intent(this, BarcodeActivity::class.java))
                    }
                    finish()
                }
            }
            1 -> faceActivity.faceDetectionInfoDialog.show()
            2 -> {
                faceActivity.apply {
                    val list = mutableListOf<String>()
                    // Collects only permissions not yet granted, so an already granted camera
                    // permission leaves the list empty.
                    for (item in arrayOf(Manifest.permission.CAMERA)) {
                        ContextCompat.checkSelfPermission(this, item).let {
                            if (it != PackageManager.PERMISSION_GRANTED) {
                                list.add(item)
                            }
                        }
                    }
                    if (list.isNotEmpty()) {
                        // The code 1507 comes back with the result in the activity's permission
                        // callback.
                        ActivityCompat.requestPermissions(this, list.toTypedArray(), 1507)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * Casts on every access, so a non-matching activity throws ClassCastException.
     */
    private inline val faceActivity: FaceRecognitionActivity get() = activity as FaceRecognitionActivity
}
