/*
 * Gets a job id and a URL for face recognition, either from a camera-scanned QR code or from a
 * token given as an intent extra, read from the clipboard or typed into a dialog. Every token goes
 * through parseQrPayload, which Base64-decodes it, decrypts it with AES-GCM and reads the JSON
 * fields, then through openFaceRecognition. Camera frames arrive in onFrameReceived and go to a
 * CropImageTask thread with the BarcodeScanner, which reports back through onResults. Two flags
 * link these steps: dialogShowing drops frames while the manual dialog is open, and codeScanned
 * stops a second launch. The camera starts only after the CAMERA permission is granted, in onStart
 * or onRequestPermissionsResult.
 */
package bd.gov.nidw.nid.wallet.activities

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import bd.gov.nidw.nid.wallet.R
import bd.gov.nidw.nid.wallet.activities.helpers.views.FocusBoxOverlayView
import bd.gov.nidw.nid.wallet.activities.helpers.views.OverlayDialogView
import app.barcode.BaseActivity
import app.barcode.BarcodePermissionListener
import app.barcode.CropImageTask
import app.barcode.FinishOnClickListener
import app.camera.CameraController
import app.ui.dialog.EnterCodeDialog
import app.overlay.model.ResultListener
import scanning.BarcodeScanner
import scanning.permissions.PermissionHelper
import com.google.firebase.analytics.FirebaseAnalytics
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import org.json.JSONObject
import unnamed.BarcodeErrorRunnable

class BarcodeActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener,
		CameraController.CameraCallback, ResultListener {
	@JvmField val logTag = BarcodeActivity::class.java.simpleName

	lateinit var previewView: PreviewView
	lateinit var errorTextView: TextView
	lateinit var boundingBox: View
	private lateinit var flashSwitch: ToggleButton
	private lateinit var cameraXAnalyzer: CameraController
	private lateinit var requestOverlayDialogView: OverlayDialogView

	/**
	 * Set only in onCreate and nullable, so onStart and onFrameReceived skip their work through
	 * let when it is missing.
	 */
	private var barcodeScanner: BarcodeScanner? = null
	private var errorDialog: AlertDialog? = null
	/**
	 * True from the manual dialog's show callback until its dismiss callback, and while it is true
	 * each frame is closed unscanned.
	 */
	private var dialogShowing = false
	/**
	 * Latches on the first decodable scan so later results in the same or later batches don't open
	 * face recognition again, and nothing shown resets it.
	 */
	private var codeScanned = false
	/**
	 * onResults closes whatever frame this holds after each batch of results.
	 */
	@JvmField var latestImageProxy: ImageProxy? = null

	/**
	 * Created on first use by findViewCached and maps view ids to views that were already looked
	 * up.
	 */
	private var viewCache: HashMap<Int, View>? = null

	/**
	 * Grows the box from zero to full size around its own centre over 700 ms, and makes it visible
	 * as the animation starts.
	 */
	private fun animateBoundingBox() {
		val pulseAnimation: Animation = ScaleAnimation(
				0.0f, 1.0f,
				0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f
		)
		pulseAnimation.duration = 700
		pulseAnimation.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {
				boundingBox.visibility = View.VISIBLE
			}

			override fun onAnimationEnd(animation: Animation) {}
			override fun onAnimationRepeat(animation: Animation) {}

		})
		boundingBox.startAnimation(pulseAnimation)
	}

	/**
	 * The intro screen is shown unless the "face_intro_never_show" preference is true, and it
	 * defaults to false. Both branches pass the same extras and finish this activity.
	 * skippingBarcode is added only when true.
	 */
	private fun openFaceRecognition(jobId: String, url: String, isFromBarcode: Boolean) {
		val sharedPref = getSharedPreferences("app_pref", Context.MODE_PRIVATE)
		if (sharedPref.getBoolean("face_intro_never_show", false)) {
			val intent = Intent(this, FaceRecognitionActivity::class.java)
			if (isFromBarcode) intent.putExtra("skippingBarcode", isFromBarcode)
			intent.putExtra("jobId", jobId)
			intent.putExtra("url", url)
			startActivity(intent)
			finish()
		} else {
			val intent = Intent(this, IntroFaceRecognitionActivity::class.java)
			if (isFromBarcode) intent.putExtra("skippingBarcode", isFromBarcode)
			intent.putExtra("jobId", jobId)
			intent.putExtra("url", url)
			startActivity(intent)
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_barcode)

		// A token passed as an extra is decoded before the views are set up. On a decode failure
		// only a toast is shown and the scanner screen carries on setting up as usual.
		if (intent.hasExtra("FRS_TOKEN_EXTRA")) {
			val tokenString = intent.getStringExtra("FRS_TOKEN_EXTRA")
			// Review code bypasses token decoding
			if (tokenString == "550138") {
				logAnalyticsEvent("Google Play Review")
				openFaceRecognition("1234", "http://127.0.0.1", true)
				return
			} else {
				val data = parseQrPayload(tokenString!!)
				if (data == null) {
					logAnalyticsEvent("error_decode")
					Toast.makeText(
							this,
							getString(R.string.barcode_scan_error_wrong_token),
							Toast.LENGTH_LONG
					).show()
				} else {
					logAnalyticsEvent("App Link")
					openFaceRecognition(data.first, data.second, true)
				}
			}
		}

		previewView = findViewById(R.id.preview_view)
		errorTextView = findViewById(R.id.error_text_view)
		boundingBox = findViewById(R.id.bounding_box)
		val focusView: FocusBoxOverlayView = findViewById(R.id.focus_View)
		flashSwitch = findViewById(R.id.flash_swicth)
		requestOverlayDialogView = findViewById(R.id.permission_request_overlay)

		requestOverlayDialogView.setOnClickListener(BarcodePermissionListener(this))
		flashSwitch.setOnCheckedChangeListener(this)

		// Frames are requested at a target size of 720 by 1280.
		cameraXAnalyzer = CameraController(this, previewView, this)
						 .apply { this.targetResolution = Size(720, 1280) }
		barcodeScanner = BarcodeScanner(applicationContext, this)
	}

	/**
	 * The overlay is hidden first and shown again only if the permission is missing. When it is
	 * granted, the progress bar stays visible until onCameraSetupFinished hides it.
	 */
	override fun onStart() {
		requestOverlayDialogView.visibility = View.GONE
		barcodeScanner?.let {
			val permissions = arrayOf(Manifest.permission.CAMERA)
			if (permissions.all { permission ->
						ContextCompat.checkSelfPermission(this@BarcodeActivity, permission) == PackageManager.PERMISSION_GRANTED
					}) {
				requestOverlayDialogView.visibility = View.GONE
				findViewCached(R.id.activityProgressBar).visibility = View.VISIBLE
				cameraXAnalyzer.observeCameraProvider()
			} else {
				requestOverlayDialogView.visibility = View.VISIBLE
			}
		}
		super.onStart()
	}

	/**
	 * Unbinds the camera while the screen is not visible, and hides the box and focus view that
	 * onCameraSetupFinished shows again after the next start.
	 */
	override fun onStop() {
		cameraXAnalyzer.unbindUseCases()
		findViewCached(R.id.bounding_box).visibility = View.GONE
		errorDialog?.dismiss()
		val focusView = findViewCached(R.id.focus_View) as FocusBoxOverlayView
		focusView.visibility = View.GONE
		super.onStop()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.qrcode_activity_menu, menu)
		return true
	}

	/**
	 * The code item reads the first clipboard item as trimmed text. An empty clipboard, non-text
	 * content or a token that fails to decode all fall back to the manual dialog.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.item_code -> {
				val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
				val data = manager.primaryClip
				val item = data?.getItemAt(0)
				val copiedText = item?.text?.toString()
				val trim = copiedText?.trim()
				val tokenData = if (trim != null) parseQrPayload(trim) else null
				if (tokenData != null) {
					logAnalyticsEvent("Clipboard")
					openFaceRecognition(tokenData.first, tokenData.second, false)
				} else {
					showManualCodeDialog()
				}
			}
			R.id.item_settings -> {
				startActivity(Intent(this, SettingsActivity::class.java))
				finish()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * The torch follows the toggle state on every change.
	 */
	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
		if (isChecked) cameraXAnalyzer.setTorchEnabled(true) else cameraXAnalyzer.setTorchEnabled(
				false)
	}

	/**
	 * Ignores requestCode and checks the permission again through PermissionHelper. If it is
	 * denied and can't be requested again, the overlay stays visible.
	 */
	override fun onRequestPermissionsResult(
			requestCode: Int,
			permissions: Array<String>,
			grantResults: IntArray
	) {
		if (PermissionHelper.isPermissionGranted(this)) {
			requestOverlayDialogView.visibility = View.GONE
			cameraXAnalyzer.observeCameraProvider()
		} else if (PermissionHelper.canRequestPermission(this)) {
			PermissionHelper.requestPermission(this)
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	/**
	 * Returns null on any exception, such as bad Base64, a decoded payload shorter than 12 bytes,
	 * a failed GCM authentication, non-JSON text or a missing "jobId" or "url". The key is
	 * Base64-decoded from a string resource. For example, a 40-byte decoded payload splits into a
	 * 12-byte IV and a 28-byte message.
	 */
	private fun parseQrPayload(payload: String): Pair<String, String>? {
		var result: Pair<String, String>? = null
		Log.d(logTag, "Parsed from QR code: $payload")
		try {
			val key =
					Base64.decode(getString(R.string.qr_decryption_key), Base64.DEFAULT)

			val secretKey = SecretKeySpec(key, "AES")
			val decodedData = Base64.decode(payload, Base64.DEFAULT)

			val algorithmName = "AES/GCM/NoPadding"
			val cipher = Cipher.getInstance(algorithmName)
			// The first 12 bytes carry the IV, the rest is the encrypted message
			val iv = decodedData.copyOfRange(0, 12)
			val message = decodedData.copyOfRange(12, decodedData.size)

			cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
			val string = String(cipher.doFinal(message), Charsets.UTF_8)
			Log.d(logTag, "parseData: $string")
			val json = JSONObject(string)
			val jobId = json.getString("jobId")
			val url = json.getString("url")
			result = Pair(jobId, url)
		} catch (ex: Exception) {
		}
		return result
	}

	/**
	 * Each frame is either handed to a new thread for cropping and scanning, or closed at once
	 * while the dialog shows, so the camera can deliver the next frame.
	 */
	override fun onFrameReceived(imageProxy: ImageProxy) {
		Log.d(logTag, "Resolution found: w= ${imageProxy.width}, h= ${imageProxy.height}, ")
		if (!dialogShowing) barcodeScanner?.let { it1 ->
			thread(block = CropImageTask(this, imageProxy,
					it1
			))
		} else imageProxy.close()
	}

	/**
	 * A null camera leads to a dialog that can't be cancelled. It is kept in errorDialog so onStop
	 * can dismiss it. Otherwise the flash toggle appears only if the camera has a flash unit.
	 */
	override fun onCameraSetupFinished(camera: Camera?, hasBackCamera: Boolean, hasFrontCamera: Boolean) {
		findViewCached(R.id.activityProgressBar).visibility = View.GONE
		if (camera == null) {
			errorDialog =
					AlertDialog.Builder(this)
							.setTitle(getString(R.string.device_error_title))
							.setMessage(R.string.device_error_desc)
							.setPositiveButton(
									getString(R.string.device_error_positive_button),
									FinishOnClickListener(this)
							)
							.setCancelable(false)
							.show()
		} else {
			flashSwitch.visibility =
					if (camera.cameraInfo.hasFlashUnit()) View.VISIBLE else View.GONE
			findViewCached(R.id.activityProgressBar).visibility = View.GONE
			animateBoundingBox()
			animateBoundingBox()
			findViewCached(R.id.focus_View).visibility = View.VISIBLE
		}
	}

	/**
	 * Looks the id up in the cache first and calls findViewById only on a miss, storing the result
	 * for later calls.
	 */
	private fun findViewCached(id:Int): View {
		if (viewCache == null) viewCache = HashMap()
		var view = viewCache!![id]
		if (view == null) {
			view = findViewById(id)
			viewCache!![id] = view
		}
		return view
	}

	/**
	 * Checks results in order and posts UI work through runOnUiThread. The fixed code returns from
	 * onResults at once. An undecodable result posts BarcodeErrorRunnable with 0, and the first
	 * decodable one posts it with 1 and opens face recognition. For example, ["abc", validToken]
	 * posts 0, then 1, then launches.
	 */
	override fun onResults(results: ArrayList<String>) {
		if (results.isNotEmpty()) {
			results.forEach { result ->
				if (result == "550138") {
					logAnalyticsEvent("Google Play Review")
					openFaceRecognition("1234", "http://127.0.0.1", false)
					return
				}
				val tokenData = parseQrPayload(result)
				if (tokenData == null) {
					runOnUiThread(BarcodeErrorRunnable(
							0, this
					))
				} else if (!codeScanned) {
					codeScanned = true
					runOnUiThread(BarcodeErrorRunnable(
							1, this
					))
					Log.i(logTag, "Barcode info = jobId:" + tokenData.first + ", url: " + tokenData.second)
					logAnalyticsEvent("QR Code Scan")
					openFaceRecognition(tokenData.first, tokenData.second, false)
				}
			}
			latestImageProxy?.close()
		} else {
			// With no results the error text is hidden, and the frame is still closed.
			runOnUiThread { errorTextView.visibility = View.GONE }
			latestImageProxy?.close()
		}
	}

	/**
	 * Handles typed codes the same way as the intent extra: the fixed code, a decode failure with
	 * a toast, or a launch.
	 */
	private fun showManualCodeDialog() {
		EnterCodeDialog(this).apply {
			this.listener = object : EnterCodeDialog.EnterCodeListener {
				override fun onCodeEntered(code: String) {
					if (code == "550138") {
						logAnalyticsEvent("Google Play Review")
						openFaceRecognition("1234", "http://127.0.0.1", false)
					} else {
						val data = parseQrPayload(code)
						if (data == null) {
							logAnalyticsEvent("error_decode")
							Toast.makeText(
									this@BarcodeActivity,
									getString(R.string.barcode_scan_error_wrong_token),
									Toast.LENGTH_LONG
							).show()
						} else {
							logAnalyticsEvent("Manual Text Insert")
							openFaceRecognition(data.first, data.second, false)
						}
					}
				}
			}
			// These listeners pause frame scanning for as long as the dialog is on screen.
			this.setOnShowListener { dialogShowing = true }
			this.setOnDismissListener { dialogShowing = false }
		}.show()
	}

	/**
	 * Logs a SELECT_CONTENT event whose item id names where the token came from. The analytics
	 * instance is inherited and not declared in this class.
	 */
	fun logAnalyticsEvent(source: String) {
		val bundle = Bundle()
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, source)
		bundle.putString(
				FirebaseAnalytics.Param.CONTENT_TYPE, "FRS Code Source"
		)
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
	}
}
