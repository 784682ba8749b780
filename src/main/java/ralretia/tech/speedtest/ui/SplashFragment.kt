/*
 * Shows the splash screen, decides whether the user is premium, then shows an interstitial ad to
 * non-premium users before moving on to the permission or main screen. onViewCreated starts a
 * two-second fallback timer and a purchase-history query. Whichever of the timer, the query result
 * or a billing error arrives first runs doneAllSetupIAP, and the isDoneSetup flag discards the
 * rest. That method either shows the ad and waits for one of its callbacks, or waits one second
 * for premium users; both paths end in navMain. A separate BillingClient, connected in getIAP, is
 * used by resetIAP to consume a test purchase when the background image is tapped.
 */
package ralretia.tech.speedtest.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.dorlator.server.AdsChild
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.garvono.dev.BillingIapService
import com.orhanobut.hawk.Hawk
import java.util.HashMap
import java.util.Stack
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.displayToast

class SplashFragment : BaseFragment(R.layout.fragment_splash) {
    val TAG: String = "AppDebug"
    lateinit var navController: NavController
    override fun onFragmentBackPressed() {
        displayToast(R.string.please_wait_a_moment)
    }

    /**
     * Set by the first call to doneAllSetupIAP so ad setup and navigation start only once; the
     * fallback timer also checks it before reading the cached flag.
     */
    private var isDoneSetup = false
    /**
     * Set only on the premium path, after its first navMain, so each later onResume calls navMain
     * again; navMain's destination check makes those calls do nothing once the splash has been
     * left.
     */
    private var shouldNavMain = false
    val adsHashMap = HashMap<String, Stack<AdsChild>>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        splashAd = AdmobInterstitialTest()
        MainActivity.logEvent("Splash2_show",null)
        glide.load(R.drawable.splash)
            .into(requireView().findViewById<ImageView>(R.id.bg))
        navController = findNavController()
        // Starts the premium check whose outcome picks the ad or no-ad path.
        checkIabBilling()
        initAds()
        logScreen("Splash_View")
        view.findViewById<ImageView>(R.id.bg)?.setOnClickListener {
            resetIAP()
        }
        getIAP()
    }
    private var billingClient: BillingClient? = null
    /**
     * Stores the connected client in billingClient, which resetIAP reads.
     */
    private fun getIAP() {
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener { billingResult, list ->
            }
            .enablePendingPurchases()
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingResult.responseCode
            }
            override fun onBillingServiceDisconnected() {}
        })
    }

     val ITEM_SKU_ADREMOVAL = "android.test.purchased"

    fun resetIAP() {
        try {

            // Reads cached in-app purchases synchronously and consumes each one whose sku equals
            // ITEM_SKU_ADREMOVAL, which lets that item be bought again; a null purchase list
            // throws at the !! and is caught, so nothing is consumed.
            for (consumePurchase in billingClient!!.queryPurchases("inapp").purchasesList!!) {
                if (consumePurchase.sku == ITEM_SKU_ADREMOVAL) {
                    Toast.makeText(requireContext(), "Reset IAP", Toast.LENGTH_SHORT).show()
                    val build =
                        ConsumeParams.newBuilder().setPurchaseToken(consumePurchase.purchaseToken)
                            .build()
                    billingClient!!.consumeAsync(
                        build
                    ) { billingResult, str ->
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    private fun checkIabBilling() {
        // Posted to the current thread's looper; 2000 ms after view creation it runs setup unless
        // the error or query callback already did, using false when Hawk has nothing cached.
        Handler().postDelayed({
            if (isDoneSetup.not()) {
                // Billing has not answered yet, fall back to the cached premium flag
                Constants.PREMIUM = Hawk.get("PREMIUM", false)
                doneAllSetupIAP()
            }
        }, 2000)
        BillingIapService.getInstance()
            .init(requireContext())
            .debug(true)
            .error(object : BillingIapService.IapErrorListener {
                // Proceeds with whatever Constants.PREMIUM holds at that moment.
                override fun onErrorCode(error: Int) {
                    doneAllSetupIAP()
                }
            })
            .query(object : BillingIapService.IapQueryListener {
                override fun onQueryOldPurchase(purchaseList: List<Purchase>?) {
                    // Premium is true only if some purchase has sku premiumforever, so a list
                    // holding only other skus gives false, as do null and empty lists. This
                    // assignment happens even if the timer already ran setup, but the ad decision
                    // is not revisited.
                    if (purchaseList.isNullOrEmpty().not()) {
                        var havePurchase = false
                        purchaseList?.forEach { purchase ->
                            if (purchase.sku == "premiumforever") {
                                havePurchase = true
                                purchase.purchaseToken
                            }
                        }
                        Constants.PREMIUM = havePurchase
                        doneAllSetupIAP()
                    } else {
                        Constants.PREMIUM = false
                        doneAllSetupIAP()

                    }
                }
            })
            .queryOldPurchaseHistory()
    }

    override fun onResume() {
        super.onResume()
        if (shouldNavMain) {
            navMain()
        }
        Constants.checkInter = true
    }

    private fun doneAllSetupIAP() {
        if (isDoneSetup.not()) {
            isDoneSetup = true
            // Non-premium: starts ad loading in MainActivity and waits on the interstitial; every
            // callback except onAdShow leads to navMain.
            if (Constants.PREMIUM.not()) {
                (lifecycleActivity as MainActivity).loadAds()
                showAdInter(
                    "Splash",
                    12000,
                    onAdClose = {
                        try {
                            // Navigates 110 ms after the ad closes, but only if the splash is
                            // still the current destination; if reading the destination throws,
                            // navigation is tried at once instead.
                            if (findNavController().currentDestination?.id == R.id.splashFragment) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    navMain()
                                }, 110)
                            }
                        } catch (e: Exception) {
                            navMain()
                        }


                    },
                    onAdFailToLoad = {
                        Log.e(TAG, "loadAd: ")
                        navMain()
                    },
                    onAdOff = {
                        navMain()
                    },
                    onAdShow = {

                    }
                )
            } else {
                // Premium users skip ads and leave after 1000 ms.
                Handler().postDelayed({
                    navMain()
                    shouldNavMain = true
                }, 1000)
            }
        }
    }

    fun navMain() {
        // Goes to the permission screen when PrefUtil.getFirstOpen reports true, else to the main
        // screen. Both branches first check that the splash is still the current destination, so
        // repeated calls from timers, ad callbacks and onResume navigate at most once, and a
        // splash action is never run from another destination, where Navigation would throw.
        if (PrefUtil.getFirstOpen(lifecycleActivity?.application)) {
            //if need request all permission to open app
            if (navController.currentDestination?.id == R.id.splashFragment)
                navController.navigate(R.id.action_splashFragment_to_permissionFragment)
        } else {
            if (navController.currentDestination?.id == R.id.splashFragment)
                navController.navigate(R.id.action_splashFragment_to_mainFragment)
        }
    }

    companion object {
        /**
         * Shared by all instances; onViewCreated replaces it with a new one each time the view is
         * created.
         */
        var splashAd: AdmobInterstitialTest = AdmobInterstitialTest()
    }


}
