package bd.gov.nidw.nid.wallet.activities.helpers.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Draws the detected face boxes over the preview; flagged boxes are drawn in red, others in green.
 */
class BoundingBoxView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val boxes = ArrayList<Rect>()
    private var flagged = false
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    /**
     * May be called from any thread; the view redraws on the UI thread.
     */
    fun setBoxes(boxes: List<Rect>, flagged: Boolean) {
        synchronized(this.boxes) {
            this.boxes.clear()
            this.boxes.addAll(boxes)
            this.flagged = flagged
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(boxes) {
            paint.color = if (flagged) Color.RED else Color.GREEN
            boxes.forEach { canvas.drawRect(it, paint) }
        }
    }
}
