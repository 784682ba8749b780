package ralretia.tech.speedtest.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose touch scrolling can be switched off, e.g. while a child chart is being
 * dragged. Scrolling from code (smoothScrollTo) keeps working either way.
 */
class LockableNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {

    var isScrollingEnabled = true

    // While disabled, touches are neither taken from the children nor used to scroll
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With scrolling on, the parent intercepts as usual. With it off, every touch stays with
        // the children.
        return isScrollingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false means the touch is not consumed here.
        return isScrollingEnabled && super.onTouchEvent(ev)
    }
}
