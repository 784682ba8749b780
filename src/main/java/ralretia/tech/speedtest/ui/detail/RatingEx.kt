/*
 * Rates one speed-test result for five uses (email, browsing, gaming, streaming and video calls)
 * against fixed ping, download and upload limits, and shows each rating on the detail screen.
 * updateRating runs the five category checks. Each check is a when in which the first matching
 * branch wins, so good is tested before average and anything else is weak. The chosen level goes
 * to updateUIRating, which sets the rating view, the label text and its colour, and records the
 * English label in textTr. It then uses the text view's id to send an analytics event and store
 * the level in that category's fragment field.
 */
package ralretia.tech.speedtest.ui.detail

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.fragment_detail.*
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.util.RATE_AVERAGE
import ralretia.tech.speedtest.util.RATE_GOOD
import ralretia.tech.speedtest.util.RATE_WEAK
import ralretia.tech.speedtest.util.RatingView

/**
 * Each category is rated on its own; the call order only sets the order in which the log events
 * are sent.
 */
fun DetailFragment.updateRating(item: NetSpeed) {
    updateEmailRating(item)
    updateBrowsingRating(item)
    updateGameRating(item)
    updateStreamRating(item)
    updateVideoCallRating(item)
}

private fun DetailFragment.updateEmailRating(item: NetSpeed) {
    when {
        // Good uses strict limits while average uses >=, so download 5 with upload 2 fails good
        // and falls through to average.
        item.downloadSpeed > 5 && item.uploadSpeed > 1 -> {
            updateUIRating(RATE_GOOD, emailRating, tvEmailRate)
        }
        item.downloadSpeed >= 0.5 && item.uploadSpeed >= 0.1 -> {
            updateUIRating(RATE_AVERAGE, emailRating, tvEmailRate)
        }
        else -> {
            updateUIRating(RATE_WEAK, emailRating, tvEmailRate)
        }
    }
}

private fun DetailFragment.updateBrowsingRating(item: NetSpeed) {
    when {
        // Example: ping 100 with download 10 fails ping < 80 but passes ping < 160 and download >=
        // 0.5, so browsing is average.
        item.ping < 80 && item.downloadSpeed > 5 -> {
            updateUIRating(RATE_GOOD, browsingRating, tvBrowsingRate)

        }
        item.ping < 160 && item.downloadSpeed >= 0.5 -> {
            updateUIRating(RATE_AVERAGE, browsingRating, tvBrowsingRate)
        }
        else -> {
            updateUIRating(RATE_WEAK, browsingRating, tvBrowsingRate)
        }
    }
}

private fun DetailFragment.updateGameRating(item: NetSpeed) {
    when {
        // Good needs all three limits at once; ping 20 still counts because the test is <=, but a
        // download of exactly 1 does not, because that test is >.
        item.ping <= 20 && item.downloadSpeed > 1 && item.uploadSpeed > 1 -> {
            updateUIRating(RATE_GOOD, gamingRating, tvGamingRate)
        }
        item.ping <= 100 && item.downloadSpeed >= 0.5 && item.uploadSpeed >= 0.5 -> {
            updateUIRating(RATE_AVERAGE, gamingRating, tvGamingRate)
        }
        else -> {
            updateUIRating(RATE_WEAK, gamingRating, tvGamingRate)
        }
    }
}

private fun DetailFragment.updateStreamRating(item: NetSpeed) {
    when {
        // Example: download 25 with upload 8 fails upload > 10, then passes both >= 5 tests, so
        // streaming is average.
        item.downloadSpeed > 20 && item.uploadSpeed > 10 -> {
            updateUIRating(RATE_GOOD, streamingRating, tvStreamingRate)

        }
        item.downloadSpeed >= 5 && item.uploadSpeed >= 5 -> {
            updateUIRating(RATE_AVERAGE, streamingRating, tvStreamingRate)

        }
        else -> {
            updateUIRating(RATE_WEAK, streamingRating, tvStreamingRate)

        }
    }
}

private fun DetailFragment.updateVideoCallRating(item: NetSpeed) {
    when {
        // Ping 30 still qualifies for good because the test is <=, while download and upload must
        // each be above 5.
        item.ping <= 30 && item.downloadSpeed > 5 && item.uploadSpeed > 5 -> {
            updateUIRating(RATE_GOOD, videoCallRating, tvVideoRate)

        }
        item.ping <= 100  && item.downloadSpeed >= 1 && item.uploadSpeed >= 1 -> {
            updateUIRating(RATE_AVERAGE, videoCallRating, tvVideoRate)

        }
        else -> {
            updateUIRating(RATE_WEAK, videoCallRating, tvVideoRate)

        }
    }
}


/**
 * The rating view is always set, but the text, colour and textTr change only while the fragment
 * has a context; textTr is the English label that the log event below reads.
 */
private fun DetailFragment.updateUIRating(rate: Int, rateView: RatingView, tvRate: TextView) {
    rateView.setRating(rate)
    val context = context
    if (context != null) {
        when (rate) {
            RATE_GOOD -> {
                textTr = "Good"
                tvRate.setText(getString(R.string.good))
                tvRate.setTextColor(ContextCompat.getColor(context, R.color.good))
            }
            RATE_AVERAGE -> {
                tvRate.setText(getString(R.string.average))
                textTr = "Average"
                tvRate.setTextColor(ContextCompat.getColor(context, R.color.average))
            }
            else -> {
                tvRate.setText(getString(R.string.weak))
                textTr = "Weak"
                tvRate.setTextColor(ContextCompat.getColor(context, R.color.weak))
            }
        }
    }

    // Log the rating for this category and store it on the fragment
    when (tvRate.id) {
        // Matching on the text view's id means a text view other than these five is still
        // displayed but is neither logged nor stored.
        R.id.tvBrowsingRate -> {
            logEventRate("Browsing_Check", textTr)
            browseRate = rate
        }
        R.id.tvEmailRate -> {
            logEventRate("Email_Check", textTr)
            emailRate = rate
        }
        R.id.tvGamingRate -> {
            logEventRate("Gaming_Check", textTr)
            gameRate = rate
        }
        R.id.tvStreamingRate -> {
            logEventRate("Streaming_Check", textTr)
            streamRate = rate
        }
        R.id.tvVideoRate -> {
            logEventRate("Videocall_Check", textTr)
            videoRate = rate
        }
    }
}

/**
 * Each event carries one parameter named after the category, under an event name built from
 * connectionType.
 */
private fun DetailFragment.logEventRate(name: String, rate: String?) {
    val b = Bundle()
    b.putString(name, rate)
    MainActivity.logEvent("Accessnet2_${connectionType}_Param", b)
}
