package bd.gov.nidw.nid.wallet.activities.helpers.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Covers a camera preview while the camera permission is missing. Its message and button sit in
 * the layout; the whole view takes the click.
 */
class OverlayDialogView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
