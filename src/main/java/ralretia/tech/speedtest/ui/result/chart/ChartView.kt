/*
 * Draws a horizontally scrollable line chart with labelled axes, a gradient fill under each line,
 * and a value bubble for one tapped column. A caller sets the boundaries, the labels and the
 * LineData. All drawing then maps values to y with the same formula: the value's place between
 * mMin and mMax, scaled over the top 80% of the view. The x position is startX + spaceX * index -
 * mDragOffset. Touch events change mDragOffset or mSelectedIndex and then invalidate. A coroutine
 * grows mAnimationOffset to slide a background-coloured cover off the plot, which reveals the
 * lines from left to right.
 */
package ralretia.tech.speedtest.ui.result.chart

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ralretia.tech.speedtest.R

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Layout splits the height at 0.8, with the plot above and the two rows of x labels at 0.9 and
 * 0.95 below it. The width splits at 0.12, with y labels and an opaque edge to the left and the
 * plot to the right.
 */
class ChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val mLabelYPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mLabelXPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val mSelectEntryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val mBoundaryLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mFakeEdgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mGradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reused on every frame to measure the selected value's text, so drawing does not allocate a
     * Rect each time.
     */
    private val rectSelectedText = Rect()

    private var mMax = 0
    private var mMin = 0
    /**
     * Finger x of the last accepted move, so a rejected move is measured again from this point and
     * not from the last event.
     */
    private var mX = 0f
    /**
     * Finger x at ACTION_DOWN, used only for the 50px click tolerance.
     */
    private var mDownX = 0f

    /**
     * Horizontal scroll in pixels, subtracted from every x coordinate. A positive value moves the
     * content to the left.
     */
    private var mDragOffset = 0f
    /**
     * onMove only accepts offsets strictly between this and mMaxDragRight. From the starting
     * offset of 0, a first drag must push the offset above 1.
     */
    private var mMaxDragLeft = 1f
    private var mMaxDragRight = 0f
    // pixel
    private var startX = 0f //set in initBaseAttrs()
    private var spaceX = 0f //set in initBaseAttrs()

    /**
     * -1 means no selection. Any other value is used directly as an index into every line's
     * entries.
     */
    private var mSelectedIndex = -1
    private var mLabelX = ArrayList<String>()
    private var mLabelX2 = ArrayList<String>()
    private var mLines = ArrayList<LineData>()

    private var edgeLeft = 0f
    private var edgeRight = 0f

    //offset of the cover that reveals the chart during the animation
    var mAnimationOffset = 0f

    //stands in for 0f entry values, shown as 0.00 when selected
    private val mFakeValueZero = 0.016498f

    var isPerformClick = false

    private var callback: ChartCallback? = null

    /**
     * Each font lookup swallows NotFoundException, so a missing font leaves that paint on its
     * default typeface.
     */
    init {
        mLabelYPaint.color = Color.parseColor("#7E878E")
        mLabelYPaint.textAlign = Paint.Align.RIGHT
        mLabelYPaint.textSize = dpToPx(11f)
        try {
            mLabelYPaint.typeface = ResourcesCompat.getFont(context, R.font.exo)
        } catch (e: Resources.NotFoundException) {
        }

        mLabelXPaint.color = Color.WHITE
        mLabelXPaint.textAlign = Paint.Align.CENTER
        mLabelXPaint.textSize = dpToPx(13f)
        try {
            mLabelXPaint.typeface = ResourcesCompat.getFont(context, R.font.exo)
        } catch (e: Resources.NotFoundException) {
        }

        mSelectEntryPaint.color = Color.WHITE
        mSelectEntryPaint.textAlign = Paint.Align.CENTER
        mSelectEntryPaint.textSize = dpToPx(14f)
        try {
            mSelectEntryPaint.typeface = ResourcesCompat.getFont(context, R.font.exo)
        } catch (e: Resources.NotFoundException) {
        }

        mBoundaryLinePaint.strokeWidth = 2f
        mBoundaryLinePaint.color = ContextCompat.getColor(context, R.color.boundaryLine)

        mLinePaint.style = Paint.Style.STROKE
        mLinePaint.strokeWidth = 3f

        mGradientPaint.style = Paint.Style.FILL
        mGradientPaint.strokeWidth = 5f

        // The edge and the animation cover share this paint, so both look like background.
        mFakeEdgePaint.color = ContextCompat.getColor(context, R.color.backgroundLighter)

    }

    /**
     * startX, spaceX and the visible edges depend on the measured width, so they are recomputed on
     * every layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        initBaseAttrs()
    }

    private fun initBaseAttrs() {
        // For a width of 1000px, startX is 220 and spaceX is 270, so entries sit at 220, 490, 760
        // and so on, before the drag offset is applied.
        startX = measuredWidth * 0.22f
        spaceX = measuredWidth * 0.9f * 0.3f
        // Points are drawn up to one spacing beyond each side of the view, here from -490 to 1490
        // at width 1000. Curves therefore enter and leave the frame instead of starting at its
        // border.
        edgeLeft = (0 - startX - spaceX * 1)
        edgeRight = (measuredWidth + startX + spaceX * 1)
    }

    /**
     * Order matters. The cover comes after the lines, circles and bubble, so it hides them but not
     * the x labels. The left edge then hides anything scrolled past the y axis, and the y labels
     * and axes are drawn over it.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.run {
            drawLines(this)
            drawCircles(this)
            drawSelectBitmap(this)

            drawAnimation(this)

            drawLabelX(this)

            drawFakeEdge(this)
            drawLabelY(this)
            drawBoundaryLineX(this)

        }
    }

    /**
     * Turns a tap into a selected column, which needs both a column hit and a line hit. If nothing
     * is hit, the previous selection stays.
     */
    private fun onPerformSingleClick(x: Float, y: Float) {
        var isSelected = false
        // Fractional column under the tap. At width 1000 with no drag, x = 500 gives (500 - 220) /
        // 270 ≈ 1.04, which rounds to column 1 and is off by 0.04 < 0.2, so it is a hit. Taps more
        // than 0.2 * spaceX (54px) from a column are ignored.
        val f = (x + mDragOffset - startX) / spaceX

        if (abs(f.roundToInt() - f) < 0.2) {

            val index = f.roundToInt()
           try {
               // The bounds come from the first line only. The catch returns when mLines is empty.
               if (index < 0 || index >= mLines[0].entries.size) return
           }catch (e:Exception){
               return
           }

            for (line in mLines) {

                // The same y mapping used for drawing. A line counts as hit when the tap is within
                // 30px of its point vertically.
                val d = (height * 0.8f) - (((line.entries[index].value - mMin) / (mMax - mMin)) * 0.8f * height)

                if (abs(y - d) < 30) {
                    isSelected = true
                    break
                }
            }

            if (isSelected) mSelectedIndex = index

        }
        invalidate()
    }

    private fun onDown(x: Float) {
        mX = x
        mDownX = x

    }

    /**
     * Drag handler. Moving the finger left makes mX - x positive, which increases mDragOffset and
     * scrolls the content left.
     */
    private fun onMove(x: Float) {

        // A move that would reach either limit is dropped whole, not clamped, so the offset can
        // stop short of the limit.
        if (mDragOffset + (mX - x) <= mMaxDragLeft) return
        if (mDragOffset + (mX - x) >= mMaxDragRight) return

        mDragOffset += (mX - x)

        mX = x
        invalidate()
    }

    /**
     * For each line whose selected entry has an icon, stretches the icon to fit the larger of its
     * own width and the text width. It is placed centred on the point, above it when isIconUp is
     * true and otherwise below, with a gap of 30% of the icon height.
     */
    private fun drawSelectBitmap(canvas: Canvas) {

        if (mSelectedIndex == -1) {
            return
        }

        for (line: LineData in mLines) {

            line.entries[mSelectedIndex].icon?.let {
                // Entries set to mFakeValueZero in setLineData print as 0.00. String.format uses
                // the default locale, so the decimal separator can vary.
                val txt = if (line.entries[mSelectedIndex].value == mFakeValueZero) {
                    String.format("%.2f", 0f)
                } else {
                    String.format("%.2f", line.entries[mSelectedIndex].value)
                }

                mSelectEntryPaint.getTextBounds(txt, 0, txt.length, rectSelectedText)

                val offsetText = max(it.width, rectSelectedText.width())

                val x = (startX + spaceX * mSelectedIndex - mDragOffset).toInt()

                val y = ((height * 0.8f) - (((line.entries[mSelectedIndex].value - mMin) / (mMax - mMin)) * 0.8f * height)).toInt()
                val src = Rect(0, 0, it.width, it.height)
                val dst = if (line.entries[mSelectedIndex].isIconUp == true) {
                    Rect((x - offsetText * 0.5).toInt(), (y - it.height - it.height * 0.3).toInt(), (x + offsetText * 0.5).toInt(), (y - it.height * 0.3).toInt())
                } else {
                    Rect((x - offsetText * 0.5).toInt(), (y + it.height * 0.3).toInt(), (x + offsetText * 0.5).toInt(), (y + it.height * 0.3 + it.height).toInt())
                }
                canvas.drawBitmap(it, src, dst, null)
                if (line.entries[mSelectedIndex].isIconUp == true) {
                    // The text is centred on the column by the CENTER alignment. Its baseline is
                    // set so it sits roughly in the vertical middle of the icon.
                    canvas.drawText(txt, startX + spaceX * mSelectedIndex - mDragOffset, (y - it.height / 2 - it.height * 0.3f) + rectSelectedText.height() / 2 - 5, mSelectEntryPaint)
                } else {
                    canvas.drawText(txt, startX + spaceX * mSelectedIndex - mDragOffset, (y + it.height * 0.3f) + it.height - rectSelectedText.height() / 2 - 5, mSelectEntryPaint)
                }
            }
        }

    }

    /**
     * Rebuilds each line's path on every frame from the current drag offset. It first strokes the
     * open curve, then closes it down to the baseline and fills it with the line's fillColor
     * shader.
     */
    private fun drawLines(canvas: Canvas) {
        for (line: LineData in mLines) {
            mLinePaint.color = line.color
            mGradientPaint.shader = line.fillColor

            line.path.reset()

            var isFirstDraw = true

            line.entries.forEachIndexed { index, entry ->
                if ((startX + spaceX * index - mDragOffset) > edgeLeft &&
                    (startX + spaceX * index - mDragOffset) < edgeRight
                ) {
                    // The first entry gets a flat lead-in starting at 0.11 of the width, at the
                    // same height, so the curve begins just right of the y axis.
                    if (index == 0) {
                        line.path.moveTo(
                            width * 0.11f - mDragOffset,
                            height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height)
                        )
                        line.path.lineTo(
                            startX + spaceX * index - mDragOffset,
                            height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height)
                        )
                        isFirstDraw = false
                    } else if (!isFirstDraw) {
                        // Both control points sit at the mid x between the two entries, at the
                        // previous and current heights. This gives an S-curve with a flat tangent
                        // at every point.
                        val x =
                            (startX + spaceX * index - mDragOffset + (startX + spaceX * (index - 1) - mDragOffset)) / 2

                        line.path.cubicTo(
                            x, height * 0.8f - (((line.entries[index - 1].value - mMin) / (mMax - mMin)) * 0.8f * height),
                            x, height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height),
                            startX + spaceX * index - mDragOffset, height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height)
                        )
                    } else {
                        line.path.moveTo(
                            startX + spaceX * index - mDragOffset,
                            height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height)
                        )
                        isFirstDraw = false
                    }
                }
                // The stroke is drawn here, before closing, so the baseline and the drop back to
                // the start are filled but never outlined.
                if (index == line.entries.lastIndex) {
                    canvas.drawPath(line.path, mLinePaint)
                    line.path.cubicTo(
                        startX + spaceX * index - mDragOffset + 30,
                        height * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * height),
                        startX + spaceX * index - mDragOffset + 15,
                        height * 0.8f,
                        startX + spaceX * index - mDragOffset,
                        height * 0.8f
                    )
                    line.path.lineTo(width * 0.11f - mDragOffset, height * 0.8f)
                    line.path.close()
                }
            }

            // The fill is drawn after the stroke of the same line. With an empty entries list the
            // path stays empty and nothing shows.
            canvas.drawPath(line.path, mGradientPaint)

        }

    }

    /**
     * Each point is a white circle of radius 12 under a line-coloured circle of radius 8, leaving
     * a 4px white ring.
     */
    private fun drawCircles(canvas: Canvas) {
        for (line: LineData in mLines) {
            line.entries.forEachIndexed { index, entry ->
                if ((startX + spaceX * index - mDragOffset) > edgeLeft &&
                    (startX + spaceX * index - mDragOffset) < edgeRight
                ) {

                    mCirclePaint.color = Color.WHITE
                    canvas.drawCircle(
                        (startX + spaceX * index - mDragOffset),
                        measuredHeight * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * measuredHeight),
                        12f,
                        mCirclePaint
                    )

                    mCirclePaint.color = line.color
                    canvas.drawCircle(
                        (startX + spaceX * index - mDragOffset),
                        measuredHeight * 0.8f - (((entry.value - mMin) / (mMax - mMin)) * 0.8f * measuredHeight),
                        8f,
                        mCirclePaint
                    )

                }
            }
        }
    }

    private fun drawFakeEdge(canvas: Canvas) {
        canvas.drawRect(
            0f,
            0f,
            measuredWidth * 0.12f,
            measuredHeight.toFloat(),
            mFakeEdgePaint
        )
    }

    /**
     * The cover starts at the y axis plus mAnimationOffset and reaches the baseline. As the offset
     * grows, more of the plot becomes visible.
     */
    private fun drawAnimation(canvas: Canvas) {
        canvas.drawRect(
            measuredWidth * 0.12f + mAnimationOffset,
            0f,
            measuredWidth.toFloat(),
            measuredHeight * 0.8f,
            mFakeEdgePaint
        )
    }

    private fun drawLabelY(canvas: Canvas) {
        for (i in 0..10) {
            // This is integer division, so with max 100 and min 0 the step is 10. When the range
            // is under 10, every label shows mMin. Each label sits at its value's height.
            val txt = (mMin + (mMax - mMin) / 10 * i)
            // Right-aligned at 0.1 of the width, so each label ends just left of the y axis at
            // 0.12.
            canvas.drawText(
                txt.toString(),
                measuredWidth * 0.1f,
                speedToPx(txt.toFloat()),
                mLabelYPaint
            )
        }
    }

    private fun drawLabelX(canvas: Canvas) {
        // True when some line's bubble at the selected column hangs below the icon and would cross
        // the baseline. Those x labels are then hidden so they do not overlap it.
        val isBoxSpeedTopShowed = run lit@{
            if (mSelectedIndex != -1) {
                mLines.forEach {
                    if (it.entries[mSelectedIndex].isIconUp == false) {
                        it.entries[mSelectedIndex].icon?.let { bm ->
                            val y = ((height * 0.8f) - (((it.entries[mSelectedIndex].value - mMin) / (mMax - mMin)) * 0.8f * height)).toInt()
                            if ((y + bm.height * 0.3 + bm.height).toInt() > height * 0.8f) {
                                return@lit true
                            }
                        }
                    }
                }
            }
            return@lit false
        }

        mLabelX.forEachIndexed { index, s ->
            if ((startX + spaceX * index - mDragOffset) > edgeLeft &&
                (startX + spaceX * index - mDragOffset) < edgeRight
            ) {
                if (index != mSelectedIndex || !isBoxSpeedTopShowed) {
                    canvas.drawText(
                        s,
                        (startX + spaceX * index - mDragOffset),
                        measuredHeight * 0.9f,
                        mLabelXPaint
                    )
                }
            }
        }
        mLabelX2.forEachIndexed { index, s ->
            if ((startX + spaceX * index - mDragOffset) > edgeLeft &&
                (startX + spaceX * index - mDragOffset) < edgeRight
            ) {
                if (index != mSelectedIndex || !isBoxSpeedTopShowed) {
                    canvas.drawText(
                        s,
                        (startX + spaceX * index - mDragOffset),
                        measuredHeight * 0.95f,
                        mLabelXPaint
                    )
                }
            }
        }

    }

    private fun drawBoundaryLineX(canvas: Canvas) {

        //x axis
        canvas.drawLine(
            measuredWidth * 0.12f,
            measuredHeight * 0.8f,
            measuredWidth.toFloat(),
            measuredHeight * 0.8f,
            mBoundaryLinePaint
        )

        //y axis
        canvas.drawLine(
            measuredWidth * 0.12f,
            measuredHeight * 0.8f,
            measuredWidth * 0.12f,
            measuredHeight * 0.02f,
            mBoundaryLinePaint
        )
    }

    /**
     * Adds 15% headroom above the top value, truncated. For example, max 100 and min 0 give mMax
     * 115. If max equals min, mMax equals mMin.
     */
    fun setBoundaries(max: Int, min: Int) {
        mMax = (max + (max - min) * 0.15).toInt()
        mMin = min
    }

    /**
     * Does not invalidate or check the index. It must be -1 or valid for every line.
     */
    fun setSelectedIndex(index: Int) {
        mSelectedIndex = index
    }

    fun setLabelX(list: ArrayList<String>) {
        mLabelX.clear()
        mLabelX.addAll(list)
        // Farthest scroll, where the last column meets the right border. At width 1000 with 5
        // labels it is 220 + 1080 - 1000 + 120 = 420. It uses startX, spaceX and measuredWidth as
        // they stand at call time, so it reflects a finished layout only when called after one.
        mMaxDragRight =
            startX + spaceX * (mLabelX.size - 1) - measuredWidth + measuredWidth * 0.12f
    }

    fun setLabelX2(list: ArrayList<String>) {
        mLabelX2.clear()
        mLabelX2.addAll(list)

    }

    /**
     * The caller's LineData objects are kept by reference, and their entries are edited in place.
     */
    fun setLineData(list: ArrayList<LineData>) {
        mLines.clear()
        //transform 0.0f to fake value
        list.forEach { lines ->
            lines.entries.forEach {
                if (it.value == 0.0f) {
                    it.value = mFakeValueZero
                }
            }
        }
        mLines.addAll(list)
    }

    var job: CompletableJob = Job()
    /**
     * Returns as soon as the loop is launched. It cancels any earlier run so two loops never move
     * the same offset.
     */
    suspend fun startAnimation() {
        job.cancel()
        job = Job()

        mAnimationOffset = 0f

        // The scope holds the new job, so cancelling it ends the loop at the next delay.
        CoroutineScope(Dispatchers.Main + job).launch {
            while (job.isActive) {
                mAnimationOffset += 20f
                invalidate()

                // Moves 20px every 20ms, about 1000px per second. At width 1080 with no drag, it
                // stops after 54 steps.
                if (mAnimationOffset >= measuredWidth + mDragOffset) {
                    job.cancel()
                }
                delay(20L)
            }
        }
    }

    fun cancelAnimation() {
        job.cancel()
    }

    /**
     * For example, at density 2.75, 11dp becomes 30.25px.
     */
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            resources.displayMetrics
        )
    }

    /**
     * Public form of the y mapping. With measured height 1000, mMin 0 and mMax 100, a speed of 50
     * maps to 800 - 0.5 * 800 = 400.
     */
    fun speedToPx(speed: Float): Float {
        return (measuredHeight * 0.8f - (((speed - mMin) / (mMax - mMin)) * 0.8f * measuredHeight))
    }

    /**
     * Always returns true so the view keeps receiving the whole gesture. A null event matches no
     * branch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Parent scrolling is turned off only when the touch starts inside the plot area.
                // ACTION_UP and ACTION_CANCEL always turn it back on.
                if (event.x >= width * 0.11f && event.x <= width && event.y <= height * 0.8f) {
                    callback?.enableParentScroll(false)
                }
                isPerformClick = true
                onDown(event.x)
            }
            MotionEvent.ACTION_MOVE -> {
                // The gesture stays a click while the finger stays within 50px of where it went
                // down.
                isPerformClick = isPerformClick && event.x < mDownX + 50 && event.x > mDownX - 50
                onMove(event.x)
            }
            MotionEvent.ACTION_UP -> {
                callback?.enableParentScroll(true)
                if (isPerformClick) {
                    isPerformClick = false
                    onPerformSingleClick(event.x, event.y)
                }
            }
            // Re-enables parent scrolling so a cancelled gesture does not leave the parent
            // blocked.
            MotionEvent.ACTION_CANCEL -> callback?.enableParentScroll(true)
        }
        return true
    }


    /**
     * Resets data, scroll and selection and stops the animation. It does not reset
     * mAnimationOffset or the layout values.
     */
    fun clearChart() {
        mSelectedIndex = -1
        mMax = 0
        mMin = 0
        mX = 0f
        mDragOffset = 0f
        mMaxDragRight = 0f
        mMaxDragLeft = 1f
        mSelectedIndex = -1
        mLabelX.clear()
        mLabelX2.clear()
        mLines.clear()
        // Dropping the callback means setCallback must be called again after clearing, or parent
        // scrolling is never toggled.
        callback = null
        job.cancel()
    }

    fun setCallback(callback: ChartCallback) {
        this.callback = callback
    }

    /**
     * Lets the host stop its own scrolling while the chart is being dragged.
     */
    interface ChartCallback {
        fun enableParentScroll(shouldScroll: Boolean)
    }
}
