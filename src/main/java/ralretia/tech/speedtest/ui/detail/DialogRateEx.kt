/*
 * Builds and shows a dialog on DetailFragment that rates how well the measured connection suits
 * one activity: email, browsing, gaming, streaming or video calls. File-level mutable arrays hold
 * string resource ids for the good, average and weak descriptions of each activity. showDialogRate
 * first refreshes those arrays from UnitConverter.currentUnit, then picks one array by type, fills
 * the three description rows and highlights the row that matches rate. Because the arrays are
 * shared state rewritten on every call, they must be refreshed before they are read, and
 * showDialogRate does this as its first step.
 */
package ralretia.tech.speedtest.ui.detail

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.RATE_AVERAGE
import ralretia.tech.speedtest.util.RATE_GOOD
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick

/**
 * Each array holds exactly three ids: index 0 is good, 1 is average and 2 is weak. showDialogRate
 * reads indices 0 to 2 directly, so any replacement must keep that length and order. The starting
 * values equal the else branch below.
 */
var emailContent = arrayOf(R.string.email_good, R.string.email_average, R.string.email_weak)
var browseContent =
    arrayOf(R.string.browsing_good, R.string.browsing_average, R.string.browsing_weak)
var gamingContent = arrayOf(R.string.gaming_good, R.string.gaming_average, R.string.gaming_weak)
var streamingContent =
    arrayOf(R.string.streaming_good, R.string.streaming_average, R.string.streaming_weak)
var videoCallContent = arrayOf(R.string.video_good, R.string.video_average, R.string.video_weak)

// Switches the description texts to the variants matching the current speed unit
private fun updateContentListByUnit() {
    // Only the exact strings "MB/s" and "kB/s" select the unit-specific texts. Any other value,
    // including the same unit with different casing, falls to the default texts.
    when(UnitConverter.currentUnit){
        "MB/s" -> {
            emailContent = arrayOf(R.string.email_good_mbs, R.string.email_average_mbs, R.string.email_weak_mbs)
            browseContent = arrayOf(R.string.browsing_good_mbs, R.string.browsing_average_mbs, R.string.browsing_weak_mbs)
            gamingContent = arrayOf(R.string.gaming_good_mbs, R.string.gaming_average_mbs, R.string.gaming_weak_mbs)
            streamingContent = arrayOf(R.string.streaming_good_mbs, R.string.streaming_average_mbs, R.string.streaming_weak_mbs)
            videoCallContent = arrayOf(R.string.video_good_mbs, R.string.video_average_mbs, R.string.video_weak_mbs)
        }
        "kB/s" -> {
            emailContent = arrayOf(R.string.email_good_kbs, R.string.email_average_kbs, R.string.email_weak_kbs)
            browseContent = arrayOf(R.string.browsing_good_kbs, R.string.browsing_average_kbs, R.string.browsing_weak_kbs)
            gamingContent = arrayOf(R.string.gaming_good_kbs, R.string.gaming_average_kbs, R.string.gaming_weak_kbs)
            streamingContent = arrayOf(R.string.streaming_good_kbs, R.string.streaming_average_kbs, R.string.streaming_weak_kbs)
            videoCallContent = arrayOf(R.string.video_good_kbs, R.string.video_average_kbs, R.string.video_weak_kbs)
        }
        else -> {
            emailContent = arrayOf(R.string.email_good, R.string.email_average, R.string.email_weak)
            browseContent = arrayOf(R.string.browsing_good, R.string.browsing_average, R.string.browsing_weak)
            gamingContent = arrayOf(R.string.gaming_good, R.string.gaming_average, R.string.gaming_weak)
            streamingContent = arrayOf(R.string.streaming_good, R.string.streaming_average, R.string.streaming_weak)
            videoCallContent = arrayOf(R.string.video_good, R.string.video_average, R.string.video_weak)
        }
    }
}

/**
 * rate is compared only against RATE_GOOD and RATE_AVERAGE, so any other value gets the weak
 * styling. Any type that is not EMAIL, BROWSE, GAMING or STREAMING shows the video call icon and
 * texts.
 */
fun DetailFragment.showDialogRate(rate: Int, type: Int) {
    // This runs before anything is read so that a unit change since the last dialog shows up in
    // the texts.
    updateContentListByUnit()
    // If the fragment is not attached to a context, no dialog is shown.
    val ctx = context ?: return
    // The view inflated here is what every later getCustomView() call returns. Each findViewById
    // below searches this one view tree.
    val dialog = MaterialDialog(ctx).customView(
        R.layout.dialog_rate_network,
        LayoutInflater.from(ctx).inflate(R.layout.dialog_rate_network, null), false, true, false, false
    )
    // Taps outside the dialog do not close it, so the tvOk button below is the in-layout way to
    // dismiss it.
    dialog.cancelOnTouchOutside(false)


    // This block sets the icon and title, and it also yields the three-id array used for the
    // description rows.
    val content = when (type) {
        Constants.EMAIL -> {
            dialog.getCustomView().findViewById<ImageView>(R.id.ivType)
                .setImageResource(R.drawable.ic_mail_no_bg)
            dialog.getCustomView().findViewById<TextView>(R.id.tvType)
                .setText(getString(R.string.email))
            emailContent
        }
        Constants.BROWSE -> {
            dialog.getCustomView().findViewById<ImageView>(R.id.ivType)
                .setImageResource(R.drawable.ic_browser_no_bg)
            dialog.getCustomView().findViewById<TextView>(R.id.tvType)
                .setText(getString(R.string.browsing))
            browseContent
        }
        Constants.GAMING -> {
            dialog.getCustomView().findViewById<ImageView>(R.id.ivType)
                .setImageResource(R.drawable.ic_game_no_bg)
            dialog.getCustomView().findViewById<TextView>(R.id.tvType)
                .setText(getString(R.string.gaming))
            gamingContent
        }
        Constants.STREAMING -> {
            dialog.getCustomView().findViewById<ImageView>(R.id.ivType)
                .setImageResource(R.drawable.ic_livestream_no_bg)
            dialog.getCustomView().findViewById<TextView>(R.id.tvType)
                .setText(getString(R.string.streaming))
            streamingContent
        }
        else -> {
            dialog.getCustomView().findViewById<ImageView>(R.id.ivType)
                .setImageResource(R.drawable.ic_video_no_bg)
            dialog.getCustomView().findViewById<TextView>(R.id.tvType)
                .setText(getString(R.string.video_call))
            videoCallContent
        }
    }
    // These rows rely on the good, average, weak index order of the chosen array.
    dialog.getCustomView().findViewById<TextView>(R.id.tvContentGood)
        .setText(getString(content[0]))
    dialog.getCustomView().findViewById<TextView>(R.id.tvContentAverage)
        .setText(getString(content[1]))
    dialog.getCustomView().findViewById<TextView>(R.id.tvContentWeak)
        .setText(getString(content[2]))

    // This replaces the window's default background with a transparent one, so only the custom
    // layout's own drawing shows.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


    // Only the matching row is restyled: its label takes the rating color and its description
    // turns white. Both switch to exo_medium, while the other two rows keep the layout's styling.
    if (rate == RATE_GOOD) {
        dialog.getCustomView().findViewById<TextView>(R.id.tvGood)
            .setTextColor(ContextCompat.getColor(ctx, R.color.good))
        dialog.getCustomView().findViewById<TextView>(R.id.tvContentGood)
            .setTextColor(ContextCompat.getColor(ctx, R.color.white))

        // The colors are set before this try block, so if loading the font throws, the row stays
        // highlighted in the layout's font and the dialog still opens.
        try {
            dialog.getCustomView().findViewById<TextView>(R.id.tvGood)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)
            dialog.getCustomView().findViewById<TextView>(R.id.tvContentGood)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)

        } catch (e: Exception) {
        }
    } else if (rate == RATE_AVERAGE) {
        dialog.getCustomView().findViewById<TextView>(R.id.tvAverage)
            .setTextColor(ContextCompat.getColor(ctx, R.color.average))
        dialog.getCustomView().findViewById<TextView>(R.id.tvContentAverage)
            .setTextColor(ContextCompat.getColor(ctx, R.color.white))

        try {
            dialog.getCustomView().findViewById<TextView>(R.id.tvAverage)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)
            dialog.getCustomView().findViewById<TextView>(R.id.tvContentAverage)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)

        } catch (e: Exception) {
        }

    } else {
        dialog.getCustomView().findViewById<TextView>(R.id.tvWeak)
            .setTextColor(ContextCompat.getColor(ctx, R.color.weak))
        dialog.getCustomView().findViewById<TextView>(R.id.tvContentWeak)
            .setTextColor(ContextCompat.getColor(ctx, R.color.white))

        // The weak branch sets the description before the label, the reverse of the other
        // branches. The result is the same.
        try {
            dialog.getCustomView().findViewById<TextView>(R.id.tvContentWeak)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)
            dialog.getCustomView().findViewById<TextView>(R.id.tvWeak)
                .typeface = ResourcesCompat.getFont(ctx, R.font.exo_medium)

        } catch (e: Exception) {
        }
    }

    // The click handler only dismisses the dialog. The 300 passed to setPreventDoubleClick is that
    // helper's own argument.
    dialog.getCustomView().findViewById<TextView>(R.id.tvOk).setPreventDoubleClick(300) {
        dialog.dismiss()
    }

    // Binding to the fragment's view lifecycle lets MaterialDialog dismiss itself when that view
    // is destroyed, so the dialog does not outlive the screen it belongs to.
    dialog.lifecycleOwner(viewLifecycleOwner)
    dialog.show()
}
