/*
 * Handles a click by checking each permission in a one-entry list, the camera, and collecting
 * those the activity does not yet hold. Only that missing set is passed to the system permission
 * dialog, with request code 1507, and the answer comes back through the activity's permission
 * result callback.
 */
package app.barcode

import android.Manifest
import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import bd.gov.nidw.nid.wallet.activities.BarcodeActivity

class BarcodePermissionListener(private val activity: BarcodeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var permissionsList = arrayOf(Manifest.permission.CAMERA)
        val PERMISSIONS_TO_REQUEST_BEFORE_CAPTURE: MutableList<String> =
            ArrayList<String>()
        for (PERMISSION_REQUESTED in permissionsList) {
            val permissionGranted =
                ContextCompat.checkSelfPermission(activity, PERMISSION_REQUESTED) == PackageManager.PERMISSION_GRANTED
            if (!permissionGranted) {
                PERMISSIONS_TO_REQUEST_BEFORE_CAPTURE.add(PERMISSION_REQUESTED)
            }
        }
        // When the camera is already granted, the click requests nothing.
        if (PERMISSIONS_TO_REQUEST_BEFORE_CAPTURE.isNotEmpty()) {
            // 1507 is the request code for the camera permission
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_TO_REQUEST_BEFORE_CAPTURE.toTypedArray(),
                1507
            )
        }
    }
}
