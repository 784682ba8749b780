/*
 * The views of fragment_detail by id, as the Kotlin Android Extensions plugin made them
 * available; this build has no such plugin. Each is looked up in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_detail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.RatingView

/**
 * Each read searches the fragment's view again; requireView throws when the fragment has no view,
 * before onCreateView or after onDestroyView.
 */
val Fragment.emailRating get() = requireView().findViewById<RatingView>(R.id.emailRating)
val Fragment.browsingRating get() = requireView().findViewById<RatingView>(R.id.browsingRating)
val Fragment.gamingRating get() = requireView().findViewById<RatingView>(R.id.gamingRating)
val Fragment.streamingRating get() = requireView().findViewById<RatingView>(R.id.streamingRating)
val Fragment.videoCallRating get() = requireView().findViewById<RatingView>(R.id.videoCallRating)
/**
 * The type is not checked against the layout: if the view with this id is of another class, a read
 * throws ClassCastException.
 */
val Fragment.tvEmailRate get() = requireView().findViewById<TextView>(R.id.tvEmailRate)
val Fragment.tvBrowsingRate get() = requireView().findViewById<TextView>(R.id.tvBrowsingRate)
val Fragment.tvGamingRate get() = requireView().findViewById<TextView>(R.id.tvGamingRate)
val Fragment.tvStreamingRate get() = requireView().findViewById<TextView>(R.id.tvStreamingRate)
val Fragment.tvVideoRate get() = requireView().findViewById<TextView>(R.id.tvVideoRate)
/**
 * Typed as View, so only the base View members can be used without a cast.
 */
val Fragment.layoutSharing get() = requireView().findViewById<View>(R.id.layoutSharing)
