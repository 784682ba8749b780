/*
 * Runs a premium upsell screen: a two-slide carousel advanced by a background Timer, a price label
 * filled from the store, and a buy button that starts a purchase of the "premiumforever" item.
 * Both the price lookup and the purchase go through BillingIapService, chaining an error listener
 * and a result listener and then calling getListItemsOnStore with the one item id. A confirmed
 * purchase sets the premium flag in memory and in Hawk storage, then relaunches the app. Analytics
 * events are sent through MainActivity.logEvent, each prefixed with Constants.nameTracking. The
 * Timer is scheduled when the view is created and cancelled in onDestroy.
 */
package ralretia.tech.speedtest.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.tabs.TabLayout
import com.garvono.dev.BillingIapService
import com.orhanobut.hawk.Hawk
import java.util.Timer
import java.util.TimerTask
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.SliderPagerAdapter
import ralretia.tech.speedtest.models.Slide
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.setPreventDoubleClickScaleView

class PremiumFragment : BaseFragment(R.layout.fragment_premium) {

    /**
     * One Timer per fragment instance: setViewPager schedules the slide task on it and onDestroy
     * cancels it, so the task never runs past the fragment's destruction.
     */
    private val timer: Timer = Timer()
    /**
     * The same list backs the pager adapter and the SliderTimer, so the timer's wrap point always
     * matches the number of pages the adapter shows.
     */
    private var lstSlides: ArrayList<Slide>? = null
    private var billingClient: BillingClient? = null

    /**
     * Back press leaves the screen like the cancel icon does, but logs no _Cancel event.
     */
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    /**
     * The pager is set up before the price request, so the carousel appears at once while the
     * price label fills in later from the store callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewPager()
        requireView().findViewById<ImageView>(R.id.imCancel).setOnClickListener {
            findNavController().popBackStack()
            MainActivity.logEvent(Constants.nameTracking + "_Cancel", null)
            Log.i("nhiemvhvccccc", Constants.nameTracking + "_Cancel")
        }

        // _Show is logged on every view creation; the screen-view event is sent only while an
        // activity is attached.
        MainActivity.logEvent(Constants.nameTracking + "_Show", null)
        lifecycleActivity?.let {
            MainActivity.logEventScreen(Constants.nameTracking + "_View", it)
        }

        loadItemPrice()
        val btnPurchase = requireView().findViewById<Button>(R.id.btnBuy)
        // Each tap re-queries the store and, if the item is found, opens the purchase flow;
        // _Buy_Tap is logged after that call returns.
        btnPurchase.setPreventDoubleClickScaleView(1000) {
            purchaseRemoveAD()
            MainActivity.logEvent(Constants.nameTracking + "_Buy_Tap", null)
        }
    }

    /**
     * Turns a BillingResponseCode into a readable label for the Fail_Check parameter and always
     * logs _Purchased_Fail. OK and codes not listed here have no label of their own, so failCheck
     * keeps its starting value for them.
     */
    private fun logEventFailed(errorCode: Int) {
        var failCheck = ""
        when (errorCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                failCheck = "Service_Timeout"
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                failCheck = "Feature_Not_Supported"
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                failCheck = "Service_Disconnected"
            }
            BillingClient.BillingResponseCode.OK -> {
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                failCheck = "User_Canceled"
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                failCheck = "Service_Unavailable"
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                failCheck = "Billing_Unavailable"
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                failCheck = "Item_Unavailable"
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                failCheck = "Developer_Error"
            }
            BillingClient.BillingResponseCode.ERROR -> {
                failCheck = "Error"
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                failCheck = "Item_Already_Owned"
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                failCheck = "Item_Not_Owned"
            }
        }
        val bundle = Bundle()
        bundle.putString("Fail_Check", failCheck)
        MainActivity.logEvent(Constants.nameTracking + "_Purchased_Fail", bundle)
        Log.i("vfgfdgdfgdfgdfgdfgdf", Constants.nameTracking + "_Purchased_Fail")
    }

    /**
     * Looks up only the "premiumforever" item to show its price. Errors become toasts, with
     * FEATURE_NOT_SUPPORTED getting a device-specific message. onPurchaseDone is left empty
     * because this chain only reads prices.
     */
    private fun loadItemPrice() {
        val list = ArrayList<String>()
        list.add("premiumforever")
        BillingIapService.getInstance()
            .error(object : BillingIapService.IapErrorListener {
                override fun onErrorCode(errorCode: Int) {
                    // The store answers asynchronously, so the fragment state is checked before
                    // any toast is shown.
                    if (!isSafe()) return
                    if (context != null) {
                        if (errorCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            Toast.makeText(
                                context,
                                R.string.iap_not_support_device,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(context, R.string.oops_error, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }).listener(object : BillingIapService.IapListener {
                override fun onListItemOnGooglePlay(
                    responseCode: Int,
                    list: List<SkuDetails>?
                ) {
                    // This is true only when list is non-null and has items; for a null list the
                    // left side is null, which is not equal to false.
                    if (list?.isNullOrEmpty() == false) {
                        for (skuDetails in list) {
                            val sku = skuDetails.sku
                            val price = skuDetails.price
                            if (isSafe()) {
                                if (sku == "premiumforever") {
                                    // Only the matching item writes its formatted store price into
                                    // the label; any other returned item is ignored.
                                    requireView().findViewById<TextView>(R.id.txt_price_premium).text =
                                        price
                                }

                            }
                        }
                    }
                }

                override fun onPurchaseDone(responseCode: Int, purchases: List<Purchase>?) {

                }
            })
            .getListItemsOnStore(list)
    }

    /**
     * Builds a fixed list of two slides; the adapter is null when no context is attached.
     */
    private fun setViewPager() {
        lstSlides = java.util.ArrayList<Slide>()
        lstSlides!!.add(Slide(R.drawable.slide1))
        lstSlides!!.add(Slide(R.drawable.slide2))
        val adapter = context?.let { SliderPagerAdapter(it, lstSlides!!) }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // The first tick fires 2000 ms after scheduling and then every 4000 ms, so the slides
        // change at 2 s, 6 s, 10 s and so on.
        timer.scheduleAtFixedRate(
            SliderTimer(requireActivity(), lstSlides!!),
            2000,
            4000
        )

        // The tab indicator follows the same pager, giving one dot per slide.
        requireView().findViewById<TabLayout>(R.id.indicator)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager), true)
    }

    /**
     * Cancelling the timer stops the slide task. iapFromHome is cleared each time this fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        Constants.iapFromHome = false
    }

    /**
     * Purchase entry point: the store query runs again, onListItemOnGooglePlay launches the flow
     * with the matching SkuDetails, and the outcome arrives in onPurchaseDone.
     */
    private fun purchaseRemoveAD() {
        val list = ArrayList<String>()
        list.add("premiumforever")
        BillingIapService.getInstance()
            .error(object : BillingIapService.IapErrorListener {
                override fun onErrorCode(errorCode: Int) {
                    if (!isSafe()) return
                    if (context != null) {
                        if (errorCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            // Both error branches log the raw code before the toast; only the
                            // toast message differs.
                            logEventFailed(errorCode)
                            Toast.makeText(
                                context,
                                R.string.iap_not_support_device,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            logEventFailed(errorCode)
                            Toast.makeText(context, R.string.oops_error, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }).listener(object : BillingIapService.IapListener {
                override fun onListItemOnGooglePlay(
                    responseCode: Int,
                    list: List<SkuDetails>?
                ) {
                    if (list?.isNullOrEmpty() == false) {
                        for (skuDetails in list) {
                            val sku = skuDetails.sku
                            if (sku == "premiumforever") {
                                try {
                                    // The attached activity is passed as an AppCompatActivity; any
                                    // exception from that cast or from the launch is caught and
                                    // dropped without a message.
                                    BillingIapService.getInstance().purchaseItem(
                                        lifecycleActivity as AppCompatActivity,
                                        skuDetails
                                    )
                                } catch (e: Exception) {
                                }
                                // Stops at the first match, so each query launches at most one
                                // purchase flow.
                                break
                            }
                        }
                    } else {
                        // No items returned by the store
                        logEventFailed(BillingClient.BillingResponseCode.USER_CANCELED)
                        // A missing or empty item list shows the purchase-error toast, provided a
                        // context exists and the fragment passes isSafe.
                        if (context != null && isSafe()) Toast.makeText(
                            context,
                            R.string.iap_purchase_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onPurchaseDone(responseCode: Int, purchases: List<Purchase>?) {
                    // Success needs OK plus at least one entry for the item in the PURCHASED
                    // state. For example, OK with a single pending entry matches nothing, so there
                    // is no restart and no toast.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        val purchased = purchases.any {
                            it.sku == "premiumforever" &&
                                it.purchaseState == Purchase.PurchaseState.PURCHASED
                        }
                        if (purchased) {
                            MainActivity.logEvent(Constants.nameTracking + "_Purchased_Success", null)
                            restart()
                        }
                    } else if (responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // Reached for any code other than OK and ITEM_ALREADY_OWNED;
                        // ITEM_ALREADY_OWNED produces no event, toast or restart. OK with a null
                        // purchase list falls through to here as well.
                        logEventFailed(BillingClient.BillingResponseCode.USER_CANCELED)
                        Log.i("vfsdfdsfsdfsd", "vao")
                        Toast.makeText(context, R.string.iap_purchase_error, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }).getListItemsOnStore(list)
    }

    // Advances the slider every tick and wraps back to the first slide
    class SliderTimer(private val activity: Activity, private val list: ArrayList<Slide>) :
        TimerTask() {
        /**
         * Runs on the Timer's own thread, so pager changes are posted to the UI thread. Both try
         * blocks drop errors, for example when the activity no longer holds the pager by the time
         * the runnable executes.
         */
        override fun run() {
            try {
                if (activity.findViewById<ViewPager>(R.id.viewPager) != null) {
                    activity.runOnUiThread(Runnable {
                        try {
                            // With two slides, list.size - 1 is 1. From index 0 the pager moves to
                            // 1 and shows the comparison-feature text; from index 1 it wraps to 0
                            // and shows the no-ads text. The caption therefore tracks the slide
                            // being moved to.
                            if (activity.findViewById<ViewPager>(R.id.viewPager)
                                    .getCurrentItem() < list.size - 1
                            ) {
                                activity.findViewById<ViewPager>(R.id.viewPager)
                                    .setCurrentItem(
                                        activity.findViewById<ViewPager>(R.id.viewPager)
                                            .getCurrentItem() + 1
                                    )
                                val content = activity.findViewById<TextView>(R.id.tvContent)
                                content.text =
                                    activity.getString(R.string.unlimitednumberoftimesusingtheresultscomparisonfeature)
                            } else {
                                activity.findViewById<ViewPager>(R.id.viewPager)
                                    .setCurrentItem(0)
                                val content = activity.findViewById<TextView>(R.id.tvContent)
                                content.text =
                                    activity.getString(R.string.youwillnolongerseeanyadsintheapplication)

                            }
                        } catch (e: Exception) {
                        }
                    })
                }
            } catch (e: Exception) {
            }

        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.d("dsk3", "handlePurchase")
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient!!.acknowledgePurchase(
            params,
            AcknowledgePurchaseResponseListener { billingResult ->
                try {
                    if (purchase.sku == "premiumforever") {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            restart()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    // Stores the premium flag and relaunches the app from its launcher activity
    private fun restart() {
        // The flag is set both in memory and in Hawk under "PREMIUM", so the app's premium state
        // still holds after the relaunch below.
        Constants.PREMIUM = true
        Hawk.put("PREMIUM", true)

        lifecycleActivity?.let { lifecycleActivity ->
            val mStartActivity = lifecycleActivity.baseContext.packageManager.getLaunchIntentForPackage(
                lifecycleActivity.baseContext.packageName
            )
            // CLEAR_TOP and CLEAR_TASK are added to the launcher intent before it is started, and
            // then the current activity is finished.
            mStartActivity?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(mStartActivity)
            lifecycleActivity.finish()
        }

    }


}
