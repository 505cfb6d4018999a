package com.lormeren.smartads.adtype.nativead.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView that clips its drawing to a rectangle with rounded corners; the radius is 0 until
 * setonDraw sets it.
 */
class RoundRectCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var radius = 0f
    private val path = Path()

    fun setonDraw(radius: Float) {
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of 0 or less draws without clipping, like a plain ImageView.
        if (radius > 0f) {
            // The path is rebuilt on every draw so it follows the current width and height.
            path.reset()
            path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
            // Clipping must come before super.onDraw so the image itself is clipped.
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
