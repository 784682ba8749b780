/*
 * Shows two stored speed test results side by side from Constants.compare1 and compare2. It rates
 * the first as faster, slower or equal by ping, and fills in ping, download, upload, host and date
 * for both. Going back shows an interstitial ad when the user is not premium, and the ad callbacks
 * pop this screen. A shouldBack flag lets onResume finish the pop after the ad closes. String
 * events on EventBus hide and restore the native ad container, and with no ads the result layout
 * is re-anchored to fill the space.
 */
package ralretia.tech.speedtest.ui.result

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_compare_result.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.SessionManager
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView

class CompareResultFragment : BaseFragment(R.layout.fragment_compare_result) {
    override fun onFragmentBackPressed() {
        if (!Constants.PREMIUM) {
            showAdsBack()
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before any back action, because the ad callbacks in showAdsBack read
        // this lateinit field.
        navController = findNavController()
        setCompareResult()

        setTextData()

        setUnitSetting()

        setHostDate()
        Glide.with(requireActivity()).load(R.drawable.bg_result_test).into(layout_background_compare)
        btnBack.setPreventDoubleClickScaleView(300, action = {
            if (!Constants.PREMIUM) {
                showAdsBack()
            } else {
                findNavController().popBackStack()
            }
        })
        // Ads load only for non-premium users who are online; every other case drops the ad slot
        // and re-centres the results.
        if (!Constants.PREMIUM && SessionManager.isConnectedToTheInternet(lifecycleActivity)) {
            showAds()
        } else {
            updateUINoAds()
        }

    }

    private fun setCompareResult() {
        // Both compare1 and compare2 and their pings must be set before the view is built, because
        // the !! operators throw otherwise. Lower ping counts as faster: 20 against 35 gives the
        // green isfaster text.
        if (Constants.compare1?.ping!! < Constants.compare2?.ping!!) {
            tvResultCompare.text = getString(R.string.isfaster)
            tvResultCompare.setTextColor(resources.getColor(R.color.greenBold))
        } else if (Constants.compare1?.ping!! > Constants.compare2?.ping!!) {
            tvResultCompare.text = getString(R.string.islower)
            tvResultCompare.setTextColor(resources.getColor(R.color.red))
        } else {
            // For equal pings, the "than" word is hidden because there is no second side to
            // compare against.
            tvThan.visibility = View.GONE
            tvResultCompare.text = getString(R.string.isequal)
            tvResultCompare.setTextColor(resources.getColor(R.color.yellow))
        }
    }

    private fun setTextData() {
        tvResultPing.text = "%.2f".format(Constants.compare1?.ping)
        // Speeds go through convertUnitF into the unit shown in the headers from setUnitSetting,
        // then are rounded to two decimals, so 12.345 shows as 12.35.
        tvResultDownload.text =
            "%.2f".format(UnitConverter.convertUnitF(Constants.compare1?.downloadSpeed!!))
        tvResultUpload.text =
            "%.2f".format(UnitConverter.convertUnitF(Constants.compare1?.uploadSpeed!!))

        tvResultPing2.text = "%.2f".format(Constants.compare2?.ping)
        tvResultDownload2.text =
            "%.2f".format(UnitConverter.convertUnitF(Constants.compare2?.downloadSpeed!!))
        tvResultUpload2.text =
            "%.2f".format(UnitConverter.convertUnitF(Constants.compare2?.uploadSpeed!!))
    }

    private fun setUnitSetting() {
        // Each header gets the current unit appended in parentheses, so the labels match the
        // converted numbers from setTextData.
        tvDownload.text =
            getString(R.string.download) + " (" + UnitConverter.currentUnit + ")"
        tvUpload.text = getString(R.string.upload) + " (" + UnitConverter.currentUnit + ")"

        tvDownload2.text =
            getString(R.string.download) + " (" + UnitConverter.currentUnit + ")"
        tvUpload2.text =
            getString(R.string.upload) + " (" + UnitConverter.currentUnit + ")"
    }

    private fun setHostDate() {
        // hh with a gives a 12-hour clock followed by an AM/PM marker.
        val simpleDateFormat = SimpleDateFormat("dd.MM.yy, hh:mma")

        tvHost.text = Constants.compare1?.host

        // Format date1 with parentheses
        tvDate.text = " (${simpleDateFormat.format(Constants.compare1?.date)})"

        tvHost2.text = Constants.compare2?.host

        // Format date2 with parentheses
        tvDate2.text = " (${simpleDateFormat.format(Constants.compare2?.date)})"
    }

    private fun showAds() {
        val viewAds =
            LayoutInflater.from(context).inflate(R.layout.layout_speedtest_large, null)
        showAdsNative("Compare", layout_ad, viewAds)
    }

    override fun onResume() {
        super.onResume()
        // Registration runs on every resume, while unregistering only happens in onDestroy, so a
        // repeat register throws; the catch absorbs that.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
        // Set when an interstitial was shown from this screen, so the fragment pops itself once
        // the user comes back from the ad.
        if (shouldBack) {
            findNavController().popBackStack()
        }
    }

    @Subscribe
    fun onMessageEvent(event: String) {
        // INVISIBLE hides the ad but keeps its space, so the layout does not jump while the other
        // overlay is up.
        if (event == "showOpenApp") {
            try {
                layout_ad?.visibility = View.INVISIBLE
            } catch (_: Exception) {

            }
        }
        if (event == "offOpenApp") {
            // The container reappears 1200 ms after the overlay closes. The safe call and catch
            // cover a view that may already be gone by then.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    layout_ad?.visibility = View.VISIBLE
                } catch (_: Exception) {

                }
            }, 1200)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Raised only in onAdShow and read in onResume.
     */
    var shouldBack = false
    private fun showAdsBack() {
        // Every callback pops the back stack, but only while this fragment is still the current
        // destination, so a screen reached in the meantime is never popped.
        MainActivity.adDialogCompare.showAdIfLoaded(
            lifecycleActivity,
            object : AdmobInterstitialTest.AdPreLoadCallback {
                override fun onAdShow() {
                    val destination = navController.currentDestination
                    if (null != destination) {
                        if (destination.id == R.id.compareResultFragment) {
                            navController.popBackStack()
                        }
                    }
                    // The pop above may not take effect while the ad covers the activity, so the
                    // flag lets onResume retry it.
                    shouldBack = true
                }

                override fun onAdShowBefore() {
                    val destination = navController.currentDestination
                    if (null != destination) {
                        if (destination.id == R.id.compareResultFragment) {
                            navController.popBackStack()
                        }
                    }
                }

                override fun onAdLoadFailBefore() {
                    val destination = navController.currentDestination
                    if (null != destination) {
                        if (destination.id == R.id.compareResultFragment) {
                            navController.popBackStack()
                        }
                    }
                }

                override fun onAdNotLoaded() {
                    val destination = navController.currentDestination
                    if (null != destination) {
                        if (destination.id == R.id.compareResultFragment) {
                            navController.popBackStack()
                        }
                    }
                }


            })
    }

    /**
     * Kept as a field so the anonymous ad callback can navigate after the click handler has
     * returned.
     */
    lateinit var navController: NavController
    private fun updateUINoAds() {
        if (!isSafe()) return
        layout_ad?.visibility = View.GONE
        val constraintSet = ConstraintSet()
        constraintSet.clone(layoutCompare)


        // Clearing both vertical anchors and tying them to the parent's top and bottom centres
        // layoutResult vertically, with the default bias, now that the ad slot is gone.
        constraintSet.clear(R.id.layoutResult, ConstraintSet.TOP)
        constraintSet.clear(R.id.layoutResult, ConstraintSet.BOTTOM)

        constraintSet.connect(
            R.id.layoutResult,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.layoutResult,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.applyTo(layoutCompare)

    }

}
