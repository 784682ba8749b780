/*
 * Base for the app's screens: each subclass supplies its layout and a back-press handler, and gets
 * a view model shared across the host activity, a blocking loading dialog, helpers that request
 * interstitial and native ads through AdsController, a network check and screen logging.
 * Constants.checkInter is shared state that the ad helpers set to true and each resume clears
 * unless Constants.testing is set. glide is usable only after onViewCreated, and isSafe reports
 * whether view-dependent work can still run.
 */
package ralretia.tech.speedtest.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.show
import ralretia.tech.speedtest.viewmodels.MainViewModel

abstract class BaseFragment(layout: Int) : Fragment(layout) {
    /**
     * Assigned in onViewCreated from the fragment's view, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var glide: RequestManager
    /**
     * The activity the fragment is attached to, or null while it is not attached.
     */
    val lifecycleActivity: FragmentActivity? get() = activity
    /**
     * Scoped to the host activity, so all fragments of one activity share this instance.
     */
    val viewModel: MainViewModel by activityViewModels()
    var dialogLoading: MaterialDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner and enabled, so back presses go to
        // onFragmentBackPressed while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, true) {
            onFragmentBackPressed()
        }
    }

    abstract fun onFragmentBackPressed()

    /**
     * Reuses the held dialog; a new one is built only after hideDialogLoading has cleared the
     * field. It is not cancelable, so only hideDialogLoading closes it.
     */
    fun showDialogLoading() {
        if (dialogLoading == null) {
            dialogLoading = MaterialDialog(requireContext()).apply {
                cancelable(false)
                customView(viewRes = R.layout.dialog_loading2)
            }
        }
        dialogLoading?.cornerRadius(16f)?.show()

    }

    /**
     * Clearing the field makes the next showDialogLoading build a fresh dialog from the current
     * context.
     */
    fun hideDialogLoading() {
        dialogLoading?.dismiss()
        dialogLoading = null
    }

    fun showAdInter(
        spaceName: String,
        timeOut: Long,
        loadingText: String? = "Loading...",
        onAdShow: () -> Unit = {},
        onAdClose: () -> Unit = {},
        onAdFailToLoad: () -> Unit = {},
        onAdOff: () -> Unit = {}
    ) {
        // Set before the request, so the flag is true even when only onAdFailToLoad fires, which
        // leaves it alone.
        Constants.checkInter = true
        // Passes no container or view but the fragment lifecycle and timeout; each callback
        // forwards to its lambda, whose defaults do nothing.
        AdsController.getInstance().loadAndShow(
            spaceName,
            false,
            loadingText,
            null,
            null,
            lifecycle,
            timeOut,
            object : AdCallback {
                override fun onAdShow(network: String, adtype: String) {
                    Constants.checkInter = true
                    onAdShow.invoke()
                }

                override fun onAdFailToLoad(messageError: String?) {
                    onAdFailToLoad.invoke()
                }

                override fun onAdOff() {
                    Constants.checkInter = true
                    onAdOff.invoke()
                }

                override fun onAdClick() {
                    Constants.checkInter = true
                    super.onAdClick()
                }

                override fun onAdClose(adType: String) {
                    Constants.checkInter = true
                    onAdClose.invoke()
                }
            })
    }

    fun showAdsNative(spaceName: String, viewGroup: ViewGroup, view: View) {
        // INVISIBLE keeps the container's space in the layout, and no ad is requested.
        if (Constants.PREMIUM) {
            viewGroup.visibility = View.INVISIBLE
        } else {
            // The container is shown only when connected, yet the ad request below is made either
            // way.
            if (haveNetworkConnection()) {
                viewGroup.show(true)
            }
            AdsController.getInstance().loadAndShow(
                spaceName,
                false,
                null,
                viewGroup,
                view,
                null,
                null,
                object : AdCallback {
                    override fun onAdShow(network: String, adtype: String) {

                    }

                    override fun onAdFailToLoad(messageError: String?) {
                    }

                    override fun onAdOff() {
                        Constants.checkInter = true
                    }

                    override fun onAdClick() {
                        Constants.checkInter = true
                        super.onAdClick()
                    }

                    override fun onAdClose(adType: String) {
                    }
                })
        }
    }

    /**
     * Returns true if any reported network of type WIFI or MOBILE is connected, so a connected
     * Ethernet network alone gives false. Any exception, such as the NullPointerException from a
     * null context, is printed and yields false.
     */
    fun haveNetworkConnection(): Boolean {
        var connected = false
        try {
            var haveConnectedWifi = false
            var haveConnectedMobile = false

            val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo: Array<NetworkInfo> = cm.allNetworkInfo
            for (ni in netInfo) {
                if (ni.typeName.equals("WIFI", ignoreCase = true)) {
                    if (ni.isConnected) haveConnectedWifi = true
                }
                if (ni.typeName.equals("MOBILE", ignoreCase = true)) {
                    if (ni.isConnected) haveConnectedMobile = true
                }
            }
            connected = haveConnectedWifi || haveConnectedMobile
        } catch (e: Exception) {
            System.err.println(e.toString())
        }
        return connected
    }
  override fun onResume() {
        super.onResume()
        // Leaves checkInter untouched while testing is set. Otherwise each resume resets it.
        if (!Constants.testing) {
            Constants.checkInter = false
        }
    }

    /**
     * Fetches the analytics instance into MainActivity on each call, then logs the screen with
     * spaces turned to underscores: "Speed Test" becomes screen name Speed_Test with class "Speed
     * Test".
     */
    open fun logScreen(event: String) {
        Log.e("TAG", "logScreen: ${event}")
        (lifecycleActivity as MainActivity).firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        (lifecycleActivity as MainActivity).firebaseAnalytics?.setCurrentScreen(requireActivity(), event.replace(" ", "_"), event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        glide = Glide.with(view)
    }

    /**
     * True only when the fragment is added, not being removed or detached, and still has an
     * activity and a view.
     */
    fun isSafe(): Boolean {
        return if (isRemoving || lifecycleActivity == null || isDetached || !isAdded || view == null
        ) {
            false
        } else {
            true
        }
    }
}
