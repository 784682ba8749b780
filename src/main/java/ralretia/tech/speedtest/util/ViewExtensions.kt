/*
 * Extension helpers for fragments and views: short toasts, visibility toggles that skip redundant
 * writes, click handlers that ignore repeated taps within a time window, dp-to-pixel conversion
 * and drawable-to-bitmap rendering. Each of the two click helpers keeps the time of its last
 * accepted click inside its own listener object, so every call gets its own debounce window.
 * setPreventDoubleClickScaleView sets the view's touch listener and handles the press itself,
 * shrinking the view while it is held.
 */
package ralretia.tech.speedtest.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.displayToast(@StringRes message: Int) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.displayToast(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Hiding uses GONE, which removes the view from layout; the early returns skip assigning a
 * visibility the view already has.
 */
fun View.show(isShow: Boolean) {
    val visibility: Int = if (isShow) {
        if (this.visibility == View.VISIBLE) return
        View.VISIBLE
    } else {
        if (this.visibility == View.GONE) return
        View.GONE
    }
    this.visibility = visibility
}

/**
 * Works like show, but hiding uses INVISIBLE, so the view keeps its space in the layout.
 */
fun View.showInvisible(isShow: Boolean) {
    val visibility: Int = if (isShow) {
        if (this.visibility == View.VISIBLE) return
        View.VISIBLE
    } else {
        if (this.visibility == View.INVISIBLE) return
        View.INVISIBLE
    }
    this.visibility = visibility
}

fun View.isShow(): Boolean {
    return visibility == View.VISIBLE
}

/**
 * A click less than debounceTime ms after the last accepted one is dropped and does not move the
 * window. With 500 ms, clicks at 1000, 1300 and 1600 run, are dropped and run, provided action
 * returns quickly.
 */
inline fun View.setPreventDoubleClick(debounceTime: Long, crossinline action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View?) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()
            // Recorded after action returns, so the time action takes is not counted in the
            // window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}


inline fun View.setPreventDoubleClickScaleView(debounceTime: Long, crossinline action: () -> Unit) {
    this.setOnTouchListener(object : View.OnTouchListener {
        private var lastClickTime: Long = 0
        private var rect: Rect? = null
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val scale = { scale: Float ->
                v.scaleX = scale
                v.scaleY = scale
            }
            when {
                // Saves the view's bounds in parent coordinates at press time, and later events in
                // the gesture are checked against them.
                event.action == MotionEvent.ACTION_DOWN -> {
                    rect = Rect(
                        v.left,
                        v.top,
                        v.right,
                        v.bottom
                    )
                    scale(0.9f)
                }
                // event.x and event.y are relative to the view, so adding left and top puts them
                // in the same coordinates as rect. Once the finger moves outside, the view is
                // restored and false is returned. rect stays set, so later moves and a lift
                // outside also land here and never run action.
                rect != null && !rect!!.contains(
                    v.left + event.x.toInt(),
                    v.top + event.y.toInt()
                ) -> {
                    scale(1.0f)
                    return false
                }
                // A parent that takes over the gesture cancels it: the view is restored, no action.
                event.action == MotionEvent.ACTION_CANCEL -> scale(1.0f)
                // Reached only for a lift inside the press bounds; unlike setPreventDoubleClick,
                // lastClickTime is updated before action runs.
                event.action == MotionEvent.ACTION_UP -> {
                    scale(1.0f)
                    if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return true
                    lastClickTime = SystemClock.elapsedRealtime()
                    action()
                }
            }
            // Returning true consumes the event, so the view's own touch and click handling does
            // not run.
            return true
        }
    })

}

fun Fragment.convertDpToPx(dp: Int): Int {
    // For example, 16 dp at density 2.0 gives 32 px; the float result is truncated, not rounded.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
}

/**
 * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic size
 * onto a new ARGB_8888 bitmap.
 */
fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        return this.bitmap
    }
    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The bounds must match the canvas, or draw would use the drawable's existing bounds; they
    // stay changed after this returns.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}
