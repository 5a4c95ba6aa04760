/*
 * Draws a solid colour over everything in this view except a rectangular box, which stays clear as
 * a window. On each draw the box edges are read from sibling views found by id in the parent.
 * Either one reference view's bounds become the box, or each side comes from the near edge of a
 * view or the far edge of a constraint view. The ids and colour come from layout attributes in the
 * constructor, onMeasure stores the view's size, and onDraw fills four bands around the box with
 * that colour.
 */
package bd.gov.nidw.nid.wallet.activities.helpers.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import bd.gov.nidw.nid.wallet.R

class FocusBoxOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Every id is overwritten in init, where an unset attribute becomes 0; onDraw reads 0 as not
     * set.
     */
    private var referenceViewId: Int = -1

    private var topViewId: Int = -1
    private var topBoxConstraintId: Int = -1

    private var bottomViewId: Int = -1
    private var bottomBoxConstraintId: Int = -1

    private var rightViewId: Int = -1
    private var rightBoxConstraintId: Int = -1

    private var leftViewId: Int = -1
    private var leftBoxConstraintId: Int = -1

    /**
     * Set by onMeasure; onDraw uses them as the far edges of the bands.
     */
    private var viewHeight: Int = -1
    private var viewWidth: Int = -1

    /**
     * Taken from sibling positions in the parent and used directly as this view's canvas
     * coordinates.
     */
    private var boxTop: Int = -1
    private var boxBottom: Int = -1
    private var boxLeft: Int = -1
    private var boxRight: Int = -1

    private var focusPaint: Paint = Paint()
    /**
     * Resource default, replaced in init when the layout gives the overlayColor attribute.
     */
    private var overlayColor: Int = ContextCompat.getColor(context, R.color.focusBox_overlay)

    /**
     * Reused on every draw, so onDraw creates no new Rect objects.
     */
    private var topRect = Rect()
    private var bottomRect = Rect()
    private var leftRect = Rect()
    private var rightRect = Rect()

    init {
        val ta: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FocusBoxOverlayView, 0, 0
        )

        // indices into the styleable attribute array
        referenceViewId = ta.getResourceId(R.styleable.FocusBoxOverlayView_referenceView, 0)
        topViewId = ta.getResourceId(R.styleable.FocusBoxOverlayView_topView, 0)
        topBoxConstraintId = ta.getResourceId(R.styleable.FocusBoxOverlayView_topHeightConstraint, 0)
        bottomViewId = ta.getResourceId(R.styleable.FocusBoxOverlayView_bottomView, 0)
        bottomBoxConstraintId = ta.getResourceId(R.styleable.FocusBoxOverlayView_bottomHeightConstraint, 0)
        leftViewId = ta.getResourceId(R.styleable.FocusBoxOverlayView_leftView, 0)
        leftBoxConstraintId = ta.getResourceId(R.styleable.FocusBoxOverlayView_leftWidthConstraint, 0)
        rightViewId = ta.getResourceId(R.styleable.FocusBoxOverlayView_rightView, 0)
        rightBoxConstraintId = ta.getResourceId(R.styleable.FocusBoxOverlayView_rightWidthConstraint, 0)
        overlayColor = ta.getColor(R.styleable.FocusBoxOverlayView_overlayColor, overlayColor)

        ta.recycle()
    }

    /**
     * The argument order is left, right, top, bottom, which differs from Rect's own left, top,
     * right, bottom.
     */
    private fun setRect(rect: Rect, l: Int, r: Int, t: Int, b: Int) {
        rect.left = l
        rect.right = r
        rect.top = t
        rect.bottom = b
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        (parent as View).let { parentView ->
            if (referenceViewId != 0) {
                parentView.findViewById<View>(referenceViewId).let {
                    boxTop = it.top
                    boxBottom = it.top + it.height
                    boxLeft = it.left
                    boxRight = it.left + it.width
                }
            } else {
                // A top view gives its own top. Otherwise a constraint view with top 100 and
                // height 50 puts the box top at 150. With neither attribute set, drawing throws.
                boxTop = if (topViewId != 0) {
                    // the top of the view
                    parentView.findViewById<View>(topViewId).top
                } else if (topBoxConstraintId != 0) {
                    //or the bottom of the box (height)/constraint
                    parentView.findViewById<View>(topBoxConstraintId).let {
                        it.top + it.height
                    }
                } else throw IllegalArgumentException("No constraint to top of the box")

                // The bottom view's top, or else the constraint view's bottom, becomes the box
                // bottom; with neither attribute set, drawing throws.
                boxBottom = if (bottomViewId != 0) {
                    // the top of the box/view
                    parentView.findViewById<View>(bottomViewId).top
                } else if (bottomBoxConstraintId != 0)
                //or the bottom of the box (height)/constraint
                {
                    parentView.findViewById<View>(bottomBoxConstraintId).let {
                        it.top + it.height
                    }
                } else throw IllegalArgumentException("No constraint to bottom of the box")

                // Horizontal edges follow the same rule, using left and width: the view's left
                // edge, or else the constraint view's right edge.
                boxLeft = if (leftViewId != 0) {
                    // the left of the view
                    parentView.findViewById<View>(leftViewId).left
                } else if (leftBoxConstraintId != 0) {
                    //or the right of the box (width)/constraint
                    parentView.findViewById<View>(leftBoxConstraintId).let {
                        it.left + it.width
                    }
                } else throw IllegalArgumentException("No constraint to left of the box")

                boxRight = if (rightViewId != 0) {
                    // the left of the box/view
                    parentView.findViewById<View>(rightViewId).left
                } else if (rightBoxConstraintId != 0)
                //or the right of the box (width)/constraint
                {
                    parentView.findViewById<View>(rightBoxConstraintId).let {
                        it.left + it.width
                    }
                } else throw IllegalArgumentException("No constraint to right of the box")
            }

            // Example: in a 1080x1920 view with the box at left 140, right 940, top 600 and bottom
            // 1100, the bands cover 0..1080 x 0..600, 0..1080 x 1100..1920, 0..140 x 600..1100 and
            // 940..1080 x 600..1100. Each covered pixel is painted once, and the box is left
            // clear.
            setRect(topRect, 0, viewWidth, 0, boxTop)
            setRect(bottomRect, 0, viewWidth, boxBottom, viewHeight)
            setRect(leftRect, 0, boxLeft, boxTop, boxBottom)
            setRect(rightRect, boxRight, viewWidth, boxTop, boxBottom)


            focusPaint.style = Paint.Style.FILL
            focusPaint.color = overlayColor

            canvas?.drawRect(topRect, focusPaint)
            canvas?.drawRect(bottomRect, focusPaint)
            canvas?.drawRect(leftRect, focusPaint)
            canvas?.drawRect(rightRect, focusPaint)
            Log.d("chcker", topRect.toString())
        }
    }

    /**
     * The sizes come straight from the measure specs, so the bands span the size the parent
     * offered.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)
    }
}
