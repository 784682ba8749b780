/*
 * Draws a row of five star bitmaps whose colour and fill reflect a three-level rating. onMeasure
 * sizes the view from the height it is given, so each star is a square as tall as the view with a
 * fixed gap after it. setRating stores the level and picks a coloured filled-star bitmap for it.
 * dispatchDraw then paints each slot filled or empty: good shows five filled stars, average four
 * and weak two.
 */
package ralretia.tech.speedtest.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import ralretia.tech.speedtest.R

const val RATE_GOOD = 1
const val RATE_AVERAGE = 2
const val RATE_WEAK = 3

class RatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Compared with the RATE_ constants while drawing; any other value, including the initial 0,
     * leaves all five slots filled.
     */
    var rate = 0
    val space = 5f
    private var bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_star)
    private var bitmapEmpty = BitmapFactory.decodeResource(resources, R.drawable.ic_star_empty)
    /**
     * Sized from the initial filled bitmap and used as the source rectangle for every draw, the
     * empty and recoloured bitmaps included.
     */
    val rectangle = Rect(0, 0, bitmap.width, bitmap.height)

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let {
            for (i in 0..4) {
                // Slot i starts at (height + space) * i; with a 40 px height, slot 2 spans x 90 to
                // 130.
                val rect = Rect(
                    ((measuredHeight + space) * i).toInt(),
                    0,
                    ((measuredHeight + space) * i + measuredHeight).toInt(),
                    measuredHeight
                )
                when {
                    rate == RATE_AVERAGE && i == 4 -> {
                        canvas.drawBitmap(
                            bitmapEmpty,
                            rectangle,
                            rect,
                            null
                        )
                    }
                    rate == RATE_WEAK && i >= 2 -> {
                        canvas.drawBitmap(
                            bitmapEmpty,
                            rectangle,
                            rect,
                            null
                        )
                    }
                    else -> {
                        canvas.drawBitmap(
                            bitmap,
                            rectangle,
                            rect,
                            null
                        )
                    }
                }

            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Width fits five squares plus four gaps, so a 40 px height gives 40 * 5 + 4 * 5 = 220 px;
        // the width spec is not consulted.
        setMeasuredDimension((height * 5 + 4 * space).toInt(), height)
    }

    /**
     * Only the filled-star bitmap changes here, and the empty slots keep the same empty star; any
     * value other than RATE_GOOD or RATE_AVERAGE selects the red star.
     */
    fun setRating(rate: Int) {
        this.rate = rate
        if (rate == RATE_GOOD)
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_star_green)
        else if (rate == RATE_AVERAGE)
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_star)
        else bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_star_red)
    }
}
