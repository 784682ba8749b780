/*
 * Rotates helpful tips on the speed-test screen: every 4 s it fades in a randomly chosen tip
 * string in tvTip. This continues until the fragment's job is cancelled.
 */
package ralretia.tech.speedtest.ui.speed

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random
import ralretia.tech.speedtest.R

fun SpeedTestFragment.initTips() {
    val tips = arrayListOf(
        R.string.tip_1,
        R.string.tip_2,
        R.string.tip_3,
        R.string.tip_4,
        R.string.tip_5,
        R.string.tip_6,
        R.string.tip_7,
        R.string.tip_8,
        R.string.tip_9,
        R.string.tip_10,
        R.string.tip_11
    )
    // A new Job is stored on the fragment; cancelling it stops the loop at its next delay or
    // isActive check.
    job = Job()
    CoroutineScope(Dispatchers.Main + job).launch {
        while (job.isActive) {
            val tvTips = view!!.findViewById<TextView>(R.id.tvTip)
            tvTips?.let {
                view!!.findViewById<TextView>(R.id.tvTip)?.alpha = 0f
                // nextInt's upper bound is exclusive, so i is always a valid index. With the 11
                // tips, the first four picks are removed, after which the remaining seven are
                // chosen at random with repeats.
                val i = Random.nextInt(0, tips.size)
                view!!.findViewById<TextView>(R.id.tvTip)?.text =
                    getString(tips[i])
                // Drop shown tips until only seven remain, so early rounds don't repeat
                if (tips.size > 7) {
                    tips.removeAt(i)
                }
                it.animate().alpha(1f).setDuration(1000).setListener(null)
            }
            delay(4000)
        }
    }
}
