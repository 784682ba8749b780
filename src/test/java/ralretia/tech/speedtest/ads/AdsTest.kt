package ralretia.tech.speedtest.ads

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.android.billingclient.api.BillingClient
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.google.android.gms.ads.StandInAds
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.home.MainFragment
import ralretia.tech.speedtest.ui.speed.SpeedTestFragment
import ralretia.tech.speedtest.util.AppOpenManager
import ralretia.tech.speedtest.util.Constants
import com.dorlator.untils.Constants as AdSpaces

/**
 * The ads: every request through AdsController ends for its caller, with or without a fill; the
 * app-open ad on return to the foreground; none for a premium user.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** What a request's caller heard, in order. */
    private class Heard : AdCallback {
        val answers = mutableListOf<String>()
        override fun onAdShow(network: String, adtype: String) { answers += "show" }
        override fun onAdFailToLoad(messageError: String?) { answers += "fail $messageError" }
        override fun onAdOff() { answers += "off" }
        override fun onAdClose(adType: String) { answers += "close" }
    }

    /** What showAdIfLoaded told its caller. */
    private class Preload : AdmobInterstitialTest.AdPreLoadCallback {
        var answer = ""
        override fun onAdShow() { answer = "show" }
        override fun onAdShowBefore() { answer = "shown before" }
        override fun onAdNotLoaded() { answer = "not loaded" }
        override fun onAdLoadFailBefore() { answer = "failed before" }
    }

    private var started: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        // leaves ProcessLifecycleOwner stopped, as a later start of it expects
        started?.let { it.pause().stop(); AppDriver.idle(1_000) }
        AppDriver.reset()
    }

    @Test
    fun withNoFillEveryAdSpaceAnswersAndTheAppGoesOn() {
        val activity = AppDriver.launchToHome()
        val home = activity.findViewById<FrameLayout>(R.id.layout_ad)
        AppDriver.idle(500)
        assertTrue(!home.findViewById<View>(R.id.ad_headline).isShown)

        val heard = AdSpaces.map.keys.associateWith { Heard() }
        heard.forEach { (space, callback) ->
            val adView = LayoutInflater.from(activity).inflate(R.layout.admod_native_small, null)
            AdsController.getInstance().loadAndShow(space, false, "", FrameLayout(activity), adView, null, 12_000L, callback)
        }
        AppDriver.idle(13_000)
        heard.forEach { (space, callback) -> assertEquals(space, 1, callback.answers.size) }
        assertTrue(heard.values.all { it.answers[0] == "fail NOTHING_TO_SHOW" })
        assertNull(testAd())
    }

    @Test
    fun withAFillTheSplashAdClosesOntoHomeWhichGetsItsNativeAd() {
        StandInAds.fill = true
        val activity = AppDriver.launch().get()
        idleInRealTime(3_000)
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(what = "home") { testAd() == null && AppDriver.current(activity) is MainFragment }

        val headline = activity.findViewById<FrameLayout>(R.id.layout_ad).findViewById<TextView>(R.id.ad_headline)
        waitUntil(what = "native ad") { headline.isShown }
        assertEquals("Test ad", headline.text.toString())

        // the compare screen's preloaded interstitial
        val preload = Preload()
        MainActivity.adDialogCompare.showAdIfLoaded(activity, preload)
        waitUntil(what = "preloaded ad") { testAd() != null }
        AppDriver.idle(500)
        assertEquals("show", preload.answer)
    }

    @Test
    fun theAppOpenAdShowsOnReturnAndTheSpeedTestHidesItsAdMeanwhile() {
        StandInAds.fill = true
        startProcessLifecycle()
        val controller = AppDriver.launch().also { started = it }
        val activity = controller.get()
        waitUntil(what = "splash ad") { testAd() != null }
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(what = "home") { AppDriver.current(activity) is MainFragment }
        AppDriver.idle(500) // past the button's debounce time, counted from the clock's start
        activity.findViewById<TextView>(R.id.btnSpeedTest).performClick()
        waitUntil(what = "speed test") { AppDriver.current(activity) is SpeedTestFragment }
        val layoutAd = AppDriver.current(activity)!!.requireView().findViewById<View>(R.id.layout_ad)
        waitUntil(what = "native ad") { layoutAd.findViewById<View>(R.id.ad_headline).isShown }
        controller.pause().stop()
        AppDriver.idle(3_000)
        controller.restart().resume()
        waitUntil(what = "app-open ad") { testAd() != null }
        AppDriver.idle()
        assertEquals(View.INVISIBLE, layoutAd.visibility)

        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle(1_500)
        assertEquals(View.VISIBLE, layoutAd.visibility)
    }

    @Test
    fun aPremiumUserSeesNoAd() {
        StandInAds.fill = true
        BillingClient.setTestPurchase("premiumforever")
        startProcessLifecycle()
        val controller = AppDriver.launch().also { started = it }
        val activity = controller.get()
        waitUntil(what = "home") { AppDriver.current(activity) is MainFragment }
        assertTrue(Constants.PREMIUM)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ad).visibility)
        val heard = Heard()
        AdsController.getInstance().loadAndShow("Splash", false, "", null, null, null, 12_000L, heard)
        assertEquals(listOf("off"), heard.answers)
        assertNull(testAd())

        controller.pause().stop()
        AppDriver.idle(3_000)
        controller.restart().resume()
        AppDriver.idle(1_000)
        assertNull(testAd())
    }

    @Test
    fun aRequestEndsOnceForItsCaller() {
        AppDriver.launchToHome()
        val unknown = Heard()
        AdsController.getInstance().loadAndShow("NoSuchSpace", false, "", null, null, null, null, unknown)
        assertEquals(listOf("fail NO_AD_FOR_SPACE NoSuchSpace"), unknown.answers)

        // the timeout ends the request; the library's own answer, coming after it, is dropped
        val timedOut = Heard()
        AdsController.getInstance().loadAndShow("Splash", false, "", null, null, null, 0L, timedOut)
        AppDriver.idle(10_000)
        assertEquals(listOf("fail time_out"), timedOut.answers)
    }

    /**
     * Lets looper time pass slower than the wall clock, which AdmobInterstitialTest's 500 ms
     * window between two loads reads (Robolectric's looper clock otherwise runs ahead of it): a load
     * made at the end of one step and one 500 ms later are still more than 500 ms apart.
     */
    private fun idleInRealTime(ms: Long) = repeat((ms / 50).toInt()) {
        AppDriver.idle(50)
        Thread.sleep(60)
    }

    /** The full-screen stand-in ad on screen, if any. */
    private fun testAd(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
        ?.takeIf { it.isShowing && shadowOf(it).title == "Test ad" }

    /**
     * Starts ProcessLifecycleOwner as the manifest's provider does on a device (Robolectric installs
     * no provider of the manifest), for an app-open manager of this test's application: the one an
     * earlier test made in MainActivity stays with that test's application.
     */
    private fun startProcessLifecycle() {
        val field = MainActivity::class.java.getDeclaredField("appOpenManager").apply { isAccessible = true }
        (field.get(null) as AppOpenManager?)?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        field.set(null, null)
        Constants.openAds = true
        AppOpenManager.isShowingAd = false
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }
}
