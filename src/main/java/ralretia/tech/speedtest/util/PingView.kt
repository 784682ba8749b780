/*
 * Draws a looping backdrop of horizontal streaks: five lines slide right and five slide left, each
 * a gradient from a fixed dark colour to its own colour with a white dot at its leading end.
 * setColor picks which directions are drawn and the colour set, filling both line lists on first
 * use and recolouring them later. Each layout pass gives every line its position, length and speed
 * from the measured size. It then restarts a main-thread coroutine that advances the lines every
 * 20 ms and calls invalidate, after which dispatchDraw paints them. cancelAnim and detaching
 * cancel the shared job, stopping the loop until the next layout.
 */
package ralretia.tech.speedtest.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ralretia.tech.speedtest.R

/**
 * Mode keys for setColor; any other string sets no flags or colours and only invalidates.
 */
const val PING = "PING"
const val DOWNLOAD = "DOWNLOAD"
const val UPLOAD = "UPLOAD"

const val TAG = "AppDebug"

class PingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    /**
     * Lines moving left to right; initListLTR fills it with exactly five, and onLayout positions
     * them by index 0 to 4.
     */
    private val lines = arrayListOf<MyLine>()
    /**
     * Lines moving right to left; for these start is the left, leading end, where the dot is
     * drawn.
     */
    private val rLines = arrayListOf<MyLine>()  // reversed line

    /**
     * Parent of the animation loop and of the staggered recolour coroutines; onLayout swaps in a
     * new one, and cancelling it stops all of them.
     */
    private var job: CompletableJob = Job()
    /**
     * Shared stroke paint; its shader is replaced per line in dispatchDraw because each gradient
     * spans that line's own x range.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Set by setColor; a false flag only skips drawing, and the loop keeps moving that list.
     */
    private var drawLTR = true // left to right
    private var drawRTL = true // right to left
    private var velocityRatio = 1F

    /**
     * setColor(PING) here runs before the first layout, so both lists already hold five lines when
     * onLayout indexes them.
     */
    init {
        paint.apply {
            strokeWidth = 5F
            style = Paint.Style.FILL
        }
        circlePaint.apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        setColor(PING) // set yellow color by default
    }

    /**
     * Draws from the current MyLine fields, which the animation loop changes between frames; a
     * null canvas draws nothing.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let {
            if (drawLTR) {
                lines.forEach {
                    // Gradient runs from the fixed dark colour at start to the line's colour at
                    // end, so the right, leading end is brightest; equal y values make it purely
                    // horizontal.
                    paint.shader = LinearGradient(
                        it.start, 0f,
                        it.end, 0f,
                        Color.parseColor("#151517"),
                        it.color,
                        Shader.TileMode.MIRROR
                    )
                    canvas.drawLine(it.start, it.y, it.end, it.y, paint)
                    canvas.drawCircle(it.end, it.y, 10F, circlePaint)
                }
            }
            if (drawRTL) {
                rLines.forEach {
                    // Endpoints are swapped here, so the bright end is at start, the left end that
                    // leads as the line moves left.
                    paint.shader = LinearGradient(
                        it.end, 0f,
                        it.start, 0f,
                        Color.parseColor("#151517"),
                        it.color,
                        Shader.TileMode.MIRROR
                    )
                    canvas.drawLine(it.start, it.y, it.end, it.y, paint)
                    canvas.drawCircle(it.start, it.y, 10F, circlePaint)
                }
            }
        }
    }

    /**
     * Runs on every layout pass: it resets each line from measuredWidth and measuredHeight, then
     * restarts the animation, so lines jump back to their starting positions whenever the view is
     * laid out again.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // count tracks the index; only indices 0 to 4 have settings, so any extra line would keep
        // its old values.
        var count = -1
        lines.forEach {
            count++
            when (count) {
                // Example: with measuredWidth 900 and measuredHeight 600 this line spans 0 to 300
                // at y 60 and moves 13.2 px per tick; speeds scale with height, not width.
                0 -> setLineProperties(
                    it,
                    end = measuredWidth / 3f,
                    y = measuredHeight / 10f,
                    velocity = measuredHeight * .022f // speed
                )

                1 -> setLineProperties(
                    it,
                    end = measuredWidth / 2f,
                    y = measuredHeight / 5f,
                    velocity = measuredHeight * .02f
                )

                2 -> setLineProperties(
                    it,
                    end = measuredWidth / 2.5f,
                    y = measuredHeight / 2f,
                    velocity = measuredHeight * .01f
                )

                3 -> setLineProperties(
                    it,
                    end = measuredWidth / 3f,
                    y = measuredHeight / 1.6f,
                    velocity = measuredHeight * .02f
                )

                4 -> setLineProperties(
                    it,
                    end = measuredWidth / 2.5f,
                    y = measuredHeight / 1.1f,
                    velocity = measuredHeight * .015f
                )
            }
        }
        // Reset so the reversed list is also indexed from 0.
        count = -1
        rLines.forEach {
            count++
            when (count) {
                // Example: with width 900 and height 600 this line spans 900 to 1200, just past
                // the right edge, at y about 85.7, moving 12 px per tick.
                0 -> setReversedLineProperties(
                    it,
                    width = measuredWidth / 3f,
                    y = measuredHeight / 7f,
                    velocity = measuredHeight * .02f
                )

                1 -> setReversedLineProperties(
                    it,
                    width = measuredWidth / 2f,
                    y = measuredHeight / 3f,
                    velocity = measuredHeight * .015f
                )

                2 -> setReversedLineProperties(
                    it,
                    width = measuredWidth / 2.5f,
                    y = measuredHeight / 2.5f,
                    velocity = measuredHeight * .02f
                )

                3 -> setReversedLineProperties(
                    it,
                    width = measuredWidth / 3f,
                    y = measuredHeight / 1.9f,
                    velocity = measuredHeight * .01f
                )

                4 -> setReversedLineProperties(
                    it,
                    width = measuredWidth / 2.5f,
                    y = measuredHeight / 1.3f,
                    velocity = measuredHeight * .016f
                )
            }
        }
        // Cancels the previous loop before starting a new one, so repeated layouts never leave two
        // loops moving the same lines.
        job.cancel()
        job = Job()
        // Main dispatcher, because the loop mutates fields that dispatchDraw reads and calls
        // invalidate.
        val scope = CoroutineScope(Dispatchers.Main + job)
        scope.launch {
            // Ends when job is cancelled; delay also throws on cancellation, so the loop stops
            // within one tick.
            while (job.isActive) {
                // About 50 steps per second; velocity is pixels per step.
                delay(20)
                // the animation
                lines.forEach {
                    it.start += it.velocity
                    it.end += it.velocity

                    // Once the trailing start passes the right edge the line reappears fully
                    // off-screen on the left: with size 300 it becomes -300 to 0, keeping its
                    // length.
                    if (it.start > measuredWidth) {
                        it.end = 0F
                        it.start = -it.size
                    }
                }
                rLines.forEach {
                    it.start -= it.velocity
                    it.end -= it.velocity

                    // When the right end crosses 0 the line is fully off-screen on the left and
                    // moves to measuredWidth through measuredWidth plus size, just beyond the
                    // right edge.
                    if (it.end < 0) {
                        it.end = measuredWidth + it.size
                        it.start = measuredWidth.toFloat()
                    }
                }
                // Schedules a redraw so dispatchDraw shows the new positions.
                invalidate()
            }
        }
    }

    /**
     * start goes back to 0, so size equals end, the line's length.
     */
    private fun setLineProperties(
        line: MyLine, end: Float, y: Float, velocity: Float
    ) {
        line.apply {
            this.start = 0f
            this.end = end
            this.y = y
            this.size = end
            this.velocity = velocity
            this.baseVelocity = velocity
        }
    }

    /**
     * Parks the line just right of the view, start at measuredWidth and end one width further, so
     * it slides in from the right; size keeps width for the wrap in the loop.
     */
    private fun setReversedLineProperties(
        line: MyLine, width: Float, y: Float, velocity: Float
    ) {
        line.apply {
            this.end = measuredWidth + width
            this.start = measuredWidth.toFloat()
            this.y = y
            this.size = width
            this.velocity = velocity
            this.baseVelocity = velocity
        }
    }

    private fun updateVelocity() {
        lines.forEach {
            it.apply {
                this.velocity = this.baseVelocity * velocityRatio
            }
        }
        rLines.forEach {
            it.apply {
                this.velocity = this.baseVelocity * velocityRatio
            }
        }
    }

    /**
     * color needs at least three entries. The first call creates five lines coloured by indices
     * 0,1,0,2,0; later calls keep positions and only recolour.
     */
    private fun initListLTR(color: IntArray) {
        if (lines.size == 0) {
            lines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
            lines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[1]
                )
            )
            lines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
            lines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[2]
                )
            )
            lines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
        } else {
            // Recolouring runs under job, so cancelAnim or the next onLayout stops it part way,
            // leaving some lines in the old colour.
            val scope = CoroutineScope(Dispatchers.IO + job)
            scope.launch {
                var count = -1
                lines.forEach {
                    count++
                    when (count) {
                        1 -> it.color = color[1]
                        3 -> it.color = color[2]
                        else -> it.color = color[0]
                    }
                    // Staggers the change 500 ms per line, so the new colour spreads down the list
                    // over about two seconds.
                    delay(500)
                }
            }
        }

    }

    /**
     * Same scheme as initListLTR, with the colour pattern 2,0,0,0,1 and 600 ms steps.
     */
    private fun initListRTL(color: IntArray) {
        if (rLines.size == 0) {
            rLines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[2]
                )
            )
            rLines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
            rLines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
            rLines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[0]
                )
            )
            rLines.add(
                MyLine(
                    start = 0f,
                    end = 0f,
                    y = 0f,
                    velocity = 0f,
                    baseVelocity = 0f,
                    size = 0f,
                    color = color[1]
                )
            )
        } else {
            val scope = CoroutineScope(Dispatchers.IO + job)
            scope.launch {
                var count = -1
                rLines.forEach {
                    count++
                    when (count) {
                        0 -> it.color = color[2]
                        4 -> it.color = color[1]
                        else -> it.color = color[0]
                    }
                    delay(600)
                }
            }
        }
    }

    /**
     * Unknown types change neither flags nor colours. PING shows both directions in yellow;
     * DOWNLOAD shows only right-to-left lines and UPLOAD only left-to-right ones.
     */
    fun setColor(type: String) {
        if (type == PING) {
            drawLTR = true
            drawRTL = true
            val ltrColor = intArrayOf(
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.yellowOpa60),
                ContextCompat.getColor(context, R.color.yellowOpa40)
            )
            val rtlColor = intArrayOf(
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.yellowOpa60),
                ContextCompat.getColor(context, R.color.yellowOpa40)
            )
            initListLTR(ltrColor)
            initListRTL(rtlColor)
        } else if (type == DOWNLOAD) {
            // Both lists get blue, though only the right-to-left one is drawn.
            drawLTR = false
            drawRTL = true
            initListRTL(
                intArrayOf(
                    ContextCompat.getColor(context, R.color.blue),
                    ContextCompat.getColor(context, R.color.blueOpa60),
                    ContextCompat.getColor(context, R.color.blueOpa40)
                )
            )
            initListLTR(
                intArrayOf(
                    ContextCompat.getColor(context, R.color.blue),
                    ContextCompat.getColor(context, R.color.blueOpa60),
                    ContextCompat.getColor(context, R.color.blueOpa40)
                )
            )
        } else if (type == UPLOAD) {
            // Only the left-to-right list is recoloured; the hidden reversed list keeps its
            // previous colours.
            drawLTR = true
            drawRTL = false
            initListLTR(
                intArrayOf(
                    ContextCompat.getColor(context, R.color.greenLight),
                    ContextCompat.getColor(context, R.color.greenLightOpa60),
                    ContextCompat.getColor(context, R.color.greenLightOpa40)
                )
            )
        }
        // Redraws at once; staggered recolours show up on later loop frames.
        invalidate()
    }

    fun setSpeed(type: String, speed: Double) {
    }

    /**
     * Stops the loop and any pending recolouring; lines stay where they were, and setColor cannot
     * recolour existing lines until the next onLayout starts a fresh job.
     */
    fun cancelAnim() {
        job.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A view that left the screen stops its loop, as cancelAnim does.
        cancelAnim()
    }
}
