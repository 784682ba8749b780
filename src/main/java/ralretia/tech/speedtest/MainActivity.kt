/*
 * Starts the app's shared services in onCreate, before the layout, and then hosts the navigation
 * graph. onCreate sets up Hawk, analytics, the saved data unit and the ad controller, and it
 * creates the app-open manager once per process. The analytics instance goes into the companion so
 * logEvent and logEventScreen can reach it from anywhere. onResume and onPause keep
 * Constants.IS_ACTIVITY_ACTIVE in step with whether the activity is in front. loadAds is called
 * from outside; it replaces the two companion interstitials with new ones and requests them 500 ms
 * apart.
 */
package ralretia.tech.speedtest

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleRegistry
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.google.firebase.analytics.FirebaseAnalytics
import com.orhanobut.hawk.Hawk
import com.ralretia.ads.AdsController
import ralretia.tech.speedtest.util.AppOpenManager
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter

/**
 * Hosts the navigation graph; every screen is a fragment of it.
 */
class MainActivity : AppCompatActivity() {

    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Never started, so the preloaded interstitials wait for showAdIfLoaded instead of showing as
     * soon as they load.
     */
    private val preloadLifecycle = LifecycleRegistry(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Hawk.init(this).build()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Copied to the companion so the static log calls work. Until the first onCreate they do
        // nothing, because analytics is still null.
        analytics = firebaseAnalytics
        UnitConverter.currentUnit = PrefUtil.dataCurrent(application)
        AdsController.getInstance().init(this)
        // Held in the companion, so a recreated activity (for example after rotation) reuses the
        // same manager.
        if (appOpenManager == null) appOpenManager = AppOpenManager(application)
        setContentView(R.layout.activity_main)
    }

    override fun onResume() {
        super.onResume()
        Constants.IS_ACTIVITY_ACTIVE = true
    }

    override fun onPause() {
        super.onPause()
        Constants.IS_ACTIVITY_ACTIVE = false
    }

    /**
     * Called once billing has answered and the user is not premium.
     */
    fun loadAds() {
        val callback = object : AdmobInterstitialTest.AdHolderCallback {
            override fun onAdShow(adNetwork: String, adId: String) {}
            override fun onAdClose(adNetwork: String) {}
            override fun onAdFailToLoad(msg: String) {}
            override fun onAdOff() {}
        }
        // New instances replace the companion ones, so code that reads adTest or adDialogCompare
        // sees the latest request.
        adTest = AdmobInterstitialTest()
        adTest.showAds(this, "AD_UNIT_ID_TEST", "", callback, preloadLifecycle)
        adDialogCompare = AdmobInterstitialTest()
        // AdmobInterstitialTest drops a second request within 500 ms of the first.
        Handler(Looper.getMainLooper()).postDelayed({
            adDialogCompare.showAds(this, "AD_UNIT_ID_DIALOG_COMPARE", "", callback, preloadLifecycle)
        }, 500)
    }

    companion object {
        private var analytics: FirebaseAnalytics? = null
        private var appOpenManager: AppOpenManager? = null
        var adTest = AdmobInterstitialTest()
        var adDialogCompare = AdmobInterstitialTest()

        fun logEvent(name: String, params: Bundle?) {
            analytics?.logEvent(name, params)
        }

        fun logEventScreen(name: String, activity: Activity) {
            // The name is passed both as the screen name and as the screen class override.
            analytics?.setCurrentScreen(activity, name, name)
        }
    }
}
