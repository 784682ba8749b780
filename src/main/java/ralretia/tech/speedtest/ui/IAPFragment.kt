/*
 * Runs the premium purchase screen. It has an auto-advancing slide pager with a tab indicator,
 * three plan checkboxes of which only the forever plan can stay checked, and a buy button that
 * sells one in-app product through Play Billing. The billing client is built and connected in
 * onViewCreated. A buy click queries the product's details and launches the billing flow, and the
 * result comes back to onPurchasesUpdated because this fragment is the client's purchase listener.
 * Bought or already-owned purchases set the premium flag both through PrefUtil and in
 * Constants.PREMIUM. A Timer drives the slides from a background thread and is cancelled in
 * onDestroy.
 */
package ralretia.tech.speedtest.ui

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.material.tabs.TabLayout
import java.util.Timer
import java.util.TimerTask
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.SliderPagerAdapter
import ralretia.tech.speedtest.models.Slide
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil

class IAPFragment : BaseFragment(R.layout.fragment_i_a_p), PurchasesUpdatedListener {
    /**
     * Nullable until onViewCreated builds it, and every use goes through ?. so calls made before
     * then do nothing.
     */
    var billingClient: BillingClient? = null
    private var lstSlides: ArrayList<Slide>? = null

    /**
     * The only product id queried on a buy click and the only one handlePurchase grants premium
     * for.
     */
    val ITEM_SKU_ADREMOVAL = "android.test.purchased"
    /**
     * Created with the fragment instance and cancelled in onDestroy; a cancelled java.util.Timer
     * accepts no new tasks.
     */
    private var timer = Timer()
    override fun onFragmentBackPressed() {
        findNavController().popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // OR-ing the underline flag into the current flags keeps any flags the TextView already
        // has.
        requireView().findViewById<TextView>(R.id.tvRestore).paintFlags =
            requireView().findViewById<TextView>(R.id.tvRestore).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        setViewPager()
        // Monthly and yearly plans are not on sale: a click unchecks the box at once and shows a
        // toast, so cbForever is the only plan that stays checked.
        requireView().findViewById<CheckBox>(R.id.cbMonth).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbMonth).isChecked = false
            Toast.makeText(lifecycleActivity, "coming soon", Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<CheckBox>(R.id.cbYear).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cbYear).isChecked = false
            Toast.makeText(lifecycleActivity, "coming soon", Toast.LENGTH_SHORT).show()
        }
        // Forces forever on even when the click would have toggled it off, and clears the other
        // two boxes.
        requireView().findViewById<CheckBox>(R.id.cbForever).setOnClickListener {
            setCheckBoxTrue(
                requireView().findViewById<CheckBox>(R.id.cbForever)
            )
            setCheckBoxFalse(
                requireView().findViewById<CheckBox>(R.id.cbYear),
                requireView().findViewById<CheckBox>(R.id.cbMonth)
            )
        }

        requireView().findViewById<ImageView>(R.id.imCancel).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.tvMonthly).isSelected = true
        requireView().findViewById<TextView>(R.id.tvYearly).isSelected = true
        requireView().findViewById<TextView>(R.id.tvForever).isSelected = true
        billingClient =
            BillingClient
                .newBuilder(requireActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build()
        // The connection is started once here; the setup result and disconnects are not acted on,
        // and no reconnect is tried.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingResult.responseCode
            }

            override fun onBillingServiceDisconnected() {}
        })


        // The purchase always targets ITEM_SKU_ADREMOVAL, whichever checkbox is checked.
        requireView().findViewById<Button>(R.id.btnBuy).setOnClickListener {
            val skuList: MutableList<String> = java.util.ArrayList<String>()
            skuList.add(ITEM_SKU_ADREMOVAL)
            val params =
                SkuDetailsParams
                    .newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            // Asynchronous; the callback takes the first returned details, and a null or empty
            // list ends the click without any message.
            billingClient?.querySkuDetailsAsync(params.build(),
                SkuDetailsResponseListener { responseCode, skuDetailsList ->
                    val skuDetails = skuDetailsList?.firstOrNull() ?: return@SkuDetailsResponseListener
                    var flowParams: BillingFlowParams? = null
                    flowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                    // The outcome of the flow is delivered to onPurchasesUpdated, not returned
                    // here.
                    billingClient?.launchBillingFlow(requireActivity(), flowParams)
                })
        }

    }

    private fun setCheckBoxFalse(checkBox1: CheckBox, checkBox2: CheckBox) {
        checkBox1.isChecked = false
        checkBox2.isChecked = false
    }

    private fun setCheckBoxTrue(checkBox: CheckBox) {
        checkBox.isChecked = true
    }

    /**
     * Builds two slides, sets the pager adapter (null if the fragment has no context) and links
     * the tab indicator. SliderTimer first runs after 2000 ms and then every 4000 ms.
     */
    private fun setViewPager() {
        lstSlides = ArrayList()
        (lstSlides as ArrayList<Slide>).add(Slide(R.drawable.slide1))
        (lstSlides as ArrayList<Slide>).add(Slide(R.drawable.slide2))
        val adapter = context?.let { SliderPagerAdapter(it, lstSlides!!) }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        val hostActivity: Activity = requireActivity()
        timer.scheduleAtFixedRate(
            SliderTimer(
                activity = hostActivity,
                list = lstSlides as ArrayList<Slide>
            ),
            2000, 4000
        )

        requireView().findViewById<TabLayout>(R.id.indicator)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager), true)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    // Advances the slider on each tick and wraps back to the first slide.
    class SliderTimer(private val activity: Activity, private val list: ArrayList<Slide>) :
        TimerTask() {
        /**
         * Called on the Timer thread, so the pager change is posted with runOnUiThread. With two
         * slides, currentItem 0 is below size - 1 = 1, so it moves to 1 and shows the
         * comparison-feature text. At 1 it wraps to 0 and shows the no-ads text.
         */
        override fun run() {

            if (activity.findViewById<ViewPager>(R.id.viewPager) != null) {
                activity.runOnUiThread(Runnable {
                    if (activity.findViewById<ViewPager>(R.id.viewPager).currentItem < list.size - 1) {
                        activity.findViewById<ViewPager>(R.id.viewPager).currentItem =
                            activity.findViewById<ViewPager>(R.id.viewPager).currentItem + 1
                        activity.findViewById<TextView>(R.id.tvContent).text =
                            activity.getString(R.string.unlimitednumberoftimesusingtheresultscomparisonfeature)
                    } else {
                        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                        activity.findViewById<TextView>(R.id.tvContent).text =
                            activity.getString(R.string.youwillnolongerseeanyadsintheapplication)
                    }
                })
            }
        }
    }

    /**
     * Grants premium only for ITEM_SKU_ADREMOVAL in state PURCHASED, so pending purchases allowed
     * by enablePendingPurchases are skipped. Premium is saved before the acknowledgement, which is
     * sent only while the purchase is unacknowledged.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.sku == ITEM_SKU_ADREMOVAL &&
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        ) {
            val lifecycleActivity = activity
            PrefUtil.setPremium(lifecycleActivity?.application, true)
            Constants.PREMIUM = true
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgeParams) { }
            }
        }
    }

    /**
     * A response of OK with a list hands each purchase to handlePurchase. ITEM_ALREADY_OWNED
     * grants premium directly, with no acknowledgement. Any other code, such as a cancelled flow,
     * changes nothing.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(
                lifecycleActivity,
                getString(R.string.youalreadyownthepremium),
                Toast.LENGTH_SHORT
            ).show()
            val lifecycleActivity = activity
            PrefUtil.setPremium(lifecycleActivity?.application, true)
            Constants.PREMIUM = true
        }
    }
}
