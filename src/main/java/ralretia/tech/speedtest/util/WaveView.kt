package ralretia.tech.speedtest.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Circles that grow from the centre to the view's edge while fading out; a new one starts every
 * duration / 3 ms while the view is started.
 */
class WaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    /** Time in ms one circle takes to grow from the centre to the edge. */
    var duration: Long = 2000

    var style: Paint.Style
        get() = paint.style
        set(value) {
            paint.style = value
        }

    var color: Int = Color.WHITE
        set(value) {
            field = value
            paint.color = value
        }

    /** Maps a circle's elapsed time (0..1) to its size; the alpha falls as the size grows. */
    var interpolator: Interpolator = LinearInterpolator()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Start times of the circles on screen, oldest first. */
    private val circles = arrayListOf<Long>()

    /**
     * Replaced on each start, because a cancelled job cannot be reused.
     */
    private var job: CompletableJob = Job()
    private var isRunning = false

    init {
        paint.apply {
            strokeWidth = 5F
            style = Paint.Style.FILL
            color = this@WaveView.color
        }
    }

    /**
     * Does nothing while already started.
     */
    fun start() {
        if (isRunning) return
        isRunning = true
        job = Job()
        // The Main dispatcher keeps circles on the UI thread, the same thread as dispatchDraw.
        CoroutineScope(Dispatchers.Main + job).launch {
            var lastCircle = 0L
            while (job.isActive) {
                val now = System.currentTimeMillis()
                // Example: with duration 2000, a circle starts every 666 ms, so about three are on
                // screen at once.
                if (now - lastCircle >= duration / 3) {
                    circles.add(now)
                    lastCircle = now
                }
                invalidate()
                // About 50 redraws a second.
                delay(20)
            }
        }
    }

    /**
     * Stops the animation and clears the circles on screen.
     */
    fun stop() {
        isRunning = false
        // The loop ends at its next delay or isActive check.
        job.cancel()
        circles.clear()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let {
            // The radius is half the smaller side, so circles stay inside the view.
            val maxRadius = minOf(width, height) / 2f
            val now = System.currentTimeMillis()
            val iterator = circles.iterator()
            while (iterator.hasNext()) {
                // Example: a circle started 500 ms ago with duration 2000 gives 0.25. At 1 or more
                // it is dropped.
                val fraction = (now - iterator.next()).toFloat() / duration
                if (fraction >= 1f) {
                    iterator.remove()
                    continue
                }
                val value = interpolator.getInterpolation(fraction)
                // Example: a colour alpha of 255 with value 0.25 draws at alpha 191. This
                // overrides the colour's own alpha on every draw.
                paint.alpha = (Color.alpha(color) * (1f - value)).toInt().coerceIn(0, 255)
                it.drawCircle(width / 2f, height / 2f, maxRadius * value, paint)
            }
        }
    }
}
