package scanning

import bd.gov.nidw.nid.wallet.R

/**
 * The attributes FocusBoxOverlayView reads, in the order of its fixed indices.
 */
object AttrIds {
    @JvmField
    val styleIds: IntArray = R.styleable.FocusBoxOverlayView
}
