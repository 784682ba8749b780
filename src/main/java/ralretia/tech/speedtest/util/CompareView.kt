/*
 * Draws a white, 5-pixel anti-aliased wave made of two cubic Bezier segments, with every point
 * placed as a fraction of the view's width and height. The curve therefore scales with the view.
 */
package ralretia.tech.speedtest.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CompareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 5.0f
    }

    /**
     * A new Path is built on each draw, after the children are drawn, so the stroke lies on top of
     * them.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let {
            val path = Path()
            // For a 1000 by 200 view, the curve starts at (100, 160), the first segment ends at
            // (550, 160) and the second at (900, 120). A control y of -0.3 lies above the top edge
            // and pulls each hump upward.
            path.moveTo(0.1f * width, 0.8f * height)
            path.namCubicTo(0.25f, -0.3f, 0.4f, 0.8f, 0.55f, 0.8f)
            path.namCubicTo(0.7f, 0.8f, 0.8f, -0.3f, 0.9f, 0.6f)
            it.drawPath(path, mPaint)
        }
    }

    // Control and end points are given as fractions of the view size
    private fun Path.namCubicTo(xRatio1: Float, yRatio1: Float, xRatio2: Float, yRatio2: Float, xRatio3: Float, yRatio3: Float) {
        cubicTo(xRatio1 * width, yRatio1 * height, xRatio2 * width, yRatio2 * height, xRatio3 * width, yRatio3 * height)
    }
}
