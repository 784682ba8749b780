package ralretia.tech.speedtest.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.android.billingclient.api.BillingClient
import com.dorlator.AdHolderOnline
import com.dorlator.admob.ads.AdmobAppOpenAd
import com.dorlator.admob.ads.AdmobInterstitial
import com.dorlator.admob.ads.AdmobInterstitialPreload
import com.dorlator.admob.ads.AdmobInterstitialReward
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.dorlator.admob.ads.AdmobReward
import com.dorlator.admob.ads.FixAdmobInterstitial
import com.dorlator.cross.CrossHolder
import com.dorlator.server.AdsChild
import com.dorlator.untils.AdDialog
import com.google.android.gms.ads.MobileAds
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
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.ui.home.MainFragment
import ralretia.tech.speedtest.ui.speed.SpeedTestFragment
import ralretia.tech.speedtest.util.AppOpenManager
import ralretia.tech.speedtest.util.Constants
import java.util.Stack
import com.dorlator.untils.Constants as AdSpaces

/**
 * The ads: every request through AdsController ends for its caller, with or without a fill; the
 * app-open ad on return to the foreground; none for a premium user.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** What a request's caller heard, in order; the ad library's own callbacks too. */
    private class Heard : AdCallback, AdHolderOnline.AdHolderCallback, AdmobInterstitialTest.AdHolderCallback,
        AdmobInterstitialPreload.AdHolderCallback, AdmobAppOpenAd.AdHolderCallback, AdmobInterstitialReward.InterRewardCallback {
        /**
         * Every ending appends one entry, so the size counts how many times a request ended; both
         * onAdShow overloads record "show".
         */
        val answers = mutableListOf<String>()
        override fun onAdShow(network: String, adtype: String) { answers += "show" }
        override fun onAdFailToLoad(messageError: String?) { answers += "fail $messageError" }
        override fun onAdOff() { answers += "off" }
        override fun onAdClose(adType: String) { answers += "close" }
        override fun onAdShow() { answers += "show" }
        override fun onAdClose() { answers += "close" }
        override fun onFailed(error: String?) { answers += "fail $error" }
        /**
         * Reward and click are not endings and are left out, so answers holds only outcomes.
         */
        override fun onReward() {}
        override fun onAdClick() {}
    }

    /** A screen whose lifecycle the test moves. */
    private class Screen(state: Lifecycle.State) : LifecycleOwner {
        /**
         * LifecycleRegistry dispatches every event between the old and the new state, so a move
         * from CREATED to RESUMED also delivers ON_START.
         */
        private val registry = LifecycleRegistry(this).apply { currentState = state }
        override fun getLifecycle() = registry
        /**
         * The idle lets work that observers posted on the move run before the test checks.
         */
        fun moveTo(state: Lifecycle.State) { registry.currentState = state; AppDriver.idle() }
    }

    /** What showAdIfLoaded told its caller. */
    private class Preload : AdmobInterstitialTest.AdPreLoadCallback, AdmobInterstitialPreload.AdPreLoadCallback {
        var answer = ""
        override fun onAdShow() { answer = "show" }
        override fun onAdShowBefore() { answer = "shown before" }
        override fun onAdNotLoaded() { answer = "not loaded" }
        override fun onAdLoadFailBefore() { answer = "failed before" }
    }

    /**
     * Set only by tests that start ProcessLifecycleOwner; tearDown stops that activity.
     */
    private var started: ActivityController<out Activity>? = null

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

        // One callback per configured space, keyed by space so a failed count names the space.
        val heard = AdSpaces.map.keys.associateWith { Heard() }
        heard.forEach { (space, callback) ->
            val adView = LayoutInflater.from(activity).inflate(R.layout.admod_native_small, null)
            // Timeout 12 000 ms; the 13 000 ms idle passes it. Each answer must still be
            // NOTHING_TO_SHOW, so the no-fill answer came before the timeout and the timeout added
            // nothing.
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
        // Taken before the launch; idleInRealTime counts looper time from this point.
        val upBeforeStart = SystemClock.uptimeMillis()
        val activity = AppDriver.launch().get()
        idleInRealTime(3_000, upBeforeStart)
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
        // Done before launch, so the app-open manager attaches to this test's application.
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
        // After the last activity stops, ProcessLifecycleOwner waits 700 ms before it reports
        // stopped. The 3 000 ms idle passes that, so the restart counts as a return to the
        // foreground.
        controller.pause().stop()
        AppDriver.idle(3_000)
        controller.restart().resume()
        waitUntil(what = "app-open ad") { testAd() != null }
        AppDriver.idle()
        // The speed test's native ad is hidden while the app-open ad is on screen.
        assertEquals(View.INVISIBLE, layoutAd.visibility)

        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 1 500 ms after the close, the native ad must be visible again.
        AppDriver.idle(1_500)
        assertEquals(View.VISIBLE, layoutAd.visibility)
    }

    @Test
    fun aPremiumUserSeesNoAd() {
        StandInAds.fill = true
        // Set before launch, so the splash finds the owned purchase.
        BillingClient.setTestPurchase("premiumforever")
        startProcessLifecycle()
        val controller = AppDriver.launch().also { started = it }
        val activity = controller.get()
        waitUntil(what = "home") { AppDriver.current(activity) is MainFragment }
        assertTrue(Constants.PREMIUM)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ad).visibility)
        val heard = Heard()
        // Answered "off" at once, with no load asked, so no ad dialog ever appears.
        AdsController.getInstance().loadAndShow("Splash", false, "", null, null, null, 12_000L, heard)
        assertEquals(listOf("off"), heard.answers)
        assertNull(testAd())

        // A return to the foreground brings no app-open ad for a premium user either.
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
        // An unknown space fails synchronously: the answer is checked without any idle.
        AdsController.getInstance().loadAndShow("NoSuchSpace", false, "", null, null, null, null, unknown)
        assertEquals(listOf("fail NO_AD_FOR_SPACE NoSuchSpace"), unknown.answers)

        // the timeout ends the request; the library's own answer, coming after it, is dropped
        val timedOut = Heard()
        // Timeout 0 ends the request at once. The 10 000 ms idle lets the library's own answer
        // arrive, and it must not add a second entry.
        AdsController.getInstance().loadAndShow("Splash", false, "", null, null, null, 0L, timedOut)
        AppDriver.idle(10_000)
        assertEquals(listOf("fail time_out"), timedOut.answers)
    }

    @Test
    fun theAppOpenAdAnswersOnceAndIsDoneAfterItsClose() {
        startProcessLifecycle()
        // started, not resumed: the ad's own request is its only one
        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        val failed = Heard()
        // Timeout 1 000 ms; the 2 000 ms idle passes it, yet only the no-fill answer is heard.
        AdmobAppOpenAd(controller.get(), "id", 1_000L, failed).showAds()
        AppDriver.idle(2_000)
        assertEquals(listOf("fail No fill."), failed.answers)

        // shown and closed, it no longer follows the process
        StandInAds.fill = true
        // Observer count before the show. Equal after the close means the ad added no lasting
        // observer to the process lifecycle.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val observers = process.observerCount
        val shown = Heard()
        AdmobAppOpenAd(controller.get(), "id", 1_000L, shown).showAds()
        AppDriver.idle()
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle(1_500)
        assertEquals(listOf("show", "close"), shown.answers)
        assertEquals(observers, process.observerCount)
        // Stopped here because tearDown stops only `started`, which this test leaves unset.
        controller.stop()
    }

    @Test
    fun interstitialsShowOnceAndReportOneOutcomePerRequest() {
        val activity = AppDriver.launchToHome()
        // a load failed before the show was asked, on a resumed screen
        val failedEarlier = AdmobInterstitialPreload()
        // With fill off, this preload fails before the show is asked; the later show must end
        // exactly once.
        failedEarlier.preLoadAds(activity, "id")
        AppDriver.idle()
        val failed = Heard()
        failedEarlier.showAdsTimeOut(activity, "id", "", failed, Screen(Lifecycle.State.RESUMED).lifecycle, 1_000)
        AppDriver.idle(2_000)
        assertEquals(1, failed.answers.size)

        // a time out in the background is not the next preload's, still loading when the screen resumes
        StandInAds.fill = true
        val preload = AdmobInterstitialPreload()
        val screen = Screen(Lifecycle.State.CREATED)
        val heard = Heard()
        // Timeout 0 on a screen that is only CREATED, so it times out in the background.
        preload.showAdsTimeOut(activity, "id", "", heard, screen.lifecycle, 0)
        AppDriver.idle()
        Thread.sleep(600) // past the 500 ms between two preloads
        preload.preLoadAds(activity, "id")
        screen.moveTo(Lifecycle.State.RESUMED)
        assertEquals(listOf<String>(), heard.answers)

        // shown once for two quick asks; a later preload is shown too
        val asks = listOf(Preload(), Preload())
        // Both asks come before any idle: the first shows the ad and the second answers "shown
        // before".
        asks.forEach { preload.showAdIfLoaded(activity, it) }
        AppDriver.idle(1_500)
        assertEquals(listOf("show", "shown before"), asks.map { it.answer })
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Thread.sleep(600)
        preload.preLoadAds(activity, "id")
        AppDriver.idle()
        val later = Preload()
        preload.showAdIfLoaded(later)
        AppDriver.idle()
        assertEquals("show", later.answer)
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // the same two quick asks of the app's interstitial
        Thread.sleep(600)
        val interstitial = AdmobInterstitialTest()
        // Asked on a background screen; the two asks below then find the load ready.
        interstitial.showAds(activity, "id", "", Heard(), Screen(Lifecycle.State.CREATED).lifecycle)
        AppDriver.idle()
        val again = listOf(Preload(), Preload())
        again.forEach { interstitial.showAdIfLoaded(activity, it) }
        AppDriver.idle(1_500)
        assertEquals(listOf("show", "shown before"), again.map { it.answer })
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // timed out in the background, loaded there, then resumed: shown, not also failed
        Thread.sleep(600)
        val late = Heard()
        val paused = Screen(Lifecycle.State.CREATED)
        AdmobInterstitialTest().showAdsTimeOut(activity, "id", "", late, paused.lifecycle, 0)
        AppDriver.idle()
        paused.moveTo(Lifecycle.State.RESUMED)
        assertEquals(listOf("show"), late.answers)
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // two requests on one interstitial: the first one's timeout is not the second one's
        StandInAds.fill = false
        val twice = Heard()
        // Two requests share one callback. With no fill, each ends with its own failure, and
        // neither ends with the other's timeout.
        AdmobInterstitial().apply { repeat(2) { showAds(activity, AdsChild("id", "GOOGLE", "INTERSTITIAL", "", ""), "", twice) } }
        AppDriver.idle(9_000)
        assertEquals(2, twice.answers.size)
        assertTrue(twice.answers.none { it.contains("time_out") })
    }

    @Test
    fun aRewardedInterstitialShowsOnlyItsOwnLoadOnAVisibleScreen() {
        val activity = AppDriver.launchToHome()
        StandInAds.fill = true
        val reward = AdmobInterstitialReward()
        val screen = Screen(Lifecycle.State.RESUMED)
        val heard = Heard()
        // loaded before the countdown ends; the countdown ends in the background
        reward.showAds(activity, "id", "", heard, screen.lifecycle)
        AppDriver.idle()
        screen.moveTo(Lifecycle.State.CREATED)
        // Countdown done while the screen is in the background: nothing is shown.
        reward.setDoneCount(true)
        AppDriver.idle()
        assertNull(testAd())
        screen.moveTo(Lifecycle.State.RESUMED)
        // Done again once resumed, and now the loaded ad shows.
        reward.setDoneCount(true)
        AppDriver.idle()
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertEquals(listOf("show", "close"), heard.answers)

        // a second request that fails shows nothing of the first
        StandInAds.fill = false
        Thread.sleep(600)
        val second = Heard()
        reward.showAds(activity, "id", "", second, Screen(Lifecycle.State.RESUMED).lifecycle)
        AppDriver.idle()
        assertNull(testAd())
        assertEquals(listOf("fail No fill."), second.answers)

        // failed in the background: the real error is reported on resume
        Thread.sleep(600)
        val background = Heard()
        val stopped = Screen(Lifecycle.State.CREATED)
        reward.showAds(activity, "id", "", background, stopped.lifecycle)
        AppDriver.idle()
        stopped.moveTo(Lifecycle.State.RESUMED)
        // Unlike the foreground failure above ("No fill."), a failure in the background is
        // reported on resume with this longer message; both strings are pinned.
        assertEquals(listOf("fail The ad request was successful, but no ad was returned due to lack of ad inventory"), background.answers)

        // timed out and loaded in the background, then resumed: shown, not also failed
        StandInAds.fill = true
        Thread.sleep(600)
        val late = Heard()
        val paused = Screen(Lifecycle.State.CREATED)
        AdmobInterstitialReward().apply {
            // The countdown is over before the show, and timeout 0 expires before the load arrives
            // in the background.
            setDoneCount(true)
            showAdsTimeOut(activity, "id", "", late, paused.lifecycle, 0)
        }
        AppDriver.idle()
        paused.moveTo(Lifecycle.State.RESUMED)
        assertEquals(listOf("show"), late.answers)
        testAd()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun adEntriesTheAppCannotShowEndTheirRequestAndCloseTheLoadingDialog() {
        val activity = AppDriver.launchToHome()
        // a rewarded video that fails to load
        AdDialog.getInstance().showLoadingWithMessage(activity, "Loading")
        val reward = Heard()
        AdmobReward().showAds(activity, AdsChild("id", "GOOGLE", "REWARD_VIDEO", "", ""), "Loading", reward)
        AppDriver.idle()
        assertEquals(1, reward.answers.size)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        // a space whose ids are used up
        AdSpaces.map["UsedUp"] = Stack()
        val usedUp = Heard()
        FixAdmobInterstitial().showAdsWithSpace(activity, "UsedUp", "", usedUp)
        AppDriver.idle()
        assertEquals(1, usedUp.answers.size)

        // an in-house ad with no list, and one with colours it cannot read
        val noList = Heard()
        // A cross entry with empty data fails at once, synchronously.
        CrossHolder().controlAds(activity, LinearLayout(activity), AdsChild("", "CROSS", "NATIVE", "", ""), noList)
        assertEquals(listOf("fail show cross failed"), noList.answers)
        val apps = "{\"listapp\":[{\"package\":\"com.example.other\",\"image\":\"\",\"icon\":\"\",\"name\":\"Other\",\"title\":\"Try it\"}]}"
        // The colour fields hold "none"; the ad must still show and close the loading dialog.
        AdSpaces.map["House"] = Stack<AdsChild>().apply { push(AdsChild(1, apps, 1, 1, "CROSS", "NATIVE", "", "", "none", "", "none")) }
        val house = Heard()
        AdsController.getInstance().loadAndShow("House", false, "Loading", FrameLayout(activity), null, null, null, house)
        AppDriver.idle()
        assertEquals(listOf("show"), house.answers)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        // a network the library does not show goes on to the next entry
        AdSpaces.map["Other"] = Stack<AdsChild>().apply { push(AdsChild("id", "APPLOVIN", "INTERSTITIAL", "", "")) }
        val other = Heard()
        AdsController.getInstance().loadAndShow("Other", false, "", null, null, null, null, other)
        AppDriver.idle()
        assertEquals(listOf("fail NOTHING_TO_SHOW"), other.answers)
        // AdSpaces.map outlives the test, and the first test requests every key in it, so these
        // spaces are removed again.
        listOf("UsedUp", "House", "Other").forEach { AdSpaces.map.remove(it) }
    }

    /**
     * Lets [ms] of looper time pass, the looper never further past [upBeforeStart] than the wall
     * clock is past this call: AdmobInterstitialTest drops a load within 500 ms of wall-clock time
     * after the previous one, and an activity's start can run the looper clock ahead of the wall
     * clock, so the start's load and one 500 ms later on the looper are 500 ms apart on the wall too.
     */
    private fun idleInRealTime(ms: Long, upBeforeStart: Long) {
        val calledAt = System.currentTimeMillis()
        // For 3 000 ms that is 60 steps of 50 ms.
        repeat((ms / 50).toInt()) {
            // Example: the start ran the looper 200 ms ahead (upBeforeStart 1 000, uptime 1 200).
            // Then due is calledAt + 250, so the sleep reaches 250 ms of wall time past the call
            // (plus 10) before the looper moves on to 1 250.
            val due = calledAt + SystemClock.uptimeMillis() + 50 - upBeforeStart
            Thread.sleep(maxOf(due - System.currentTimeMillis(), 0) + 10)
            AppDriver.idle(50)
        }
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
        // A static field, read and written with a null receiver.
        val field = MainActivity::class.java.getDeclaredField("appOpenManager").apply { isAccessible = true }
        (field.get(null) as AppOpenManager?)?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        field.set(null, null)
        Constants.openAds = true
        AppOpenManager.isShowingAd = false
        // Runs the initializer's onCreate, which attaches ProcessLifecycleOwner to this
        // application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }
}
