/*
 * Drives the app in Robolectric through the premium flow. One test walks home, speed test,
 * settings and premium, then presses buy, which ends unpaid. The other sets an owned test purchase
 * before launch, so the splash finds it and the app becomes premium with its ads hidden. The go
 * helper orders each step: it lets looper time pass, taps, waits for the navigation destination,
 * then idles again. Each test ends with AppDriver.reset().
 */
package ralretia.tech.speedtest.ui

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.destination
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.Constants

/** Premium: the screen from settings, the unpaid buy, and a purchase found by the splash. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    @After
    fun tearDown() = AppDriver.reset()

    /** Taps [id] (past its debounce time) and waits until [target] is on screen. */
    private fun go(activity: MainActivity, id: Int, target: String) {
        // 500 ms of looper time passes before each tap, because an earlier tap or the launch would
        // otherwise fall within the button's debounce window and the click would be ignored.
        AppDriver.idle(500)
        activity.findViewById<View>(id).performClick()
        waitUntil(what = target) { destination(activity) == target }
        // The new screen gets another 500 ms after arriving, so views it fills later are in place
        // before the caller reads them.
        AppDriver.idle(500)
    }

    @Test
    fun premiumShowsSlidesAndPriceAndTheBuyAnswersUnpaid() {
        val activity = AppDriver.launchToHome()
        go(activity, R.id.btnSpeedTest, "speedTestFragment")
        go(activity, R.id.ivSetting, "settingFragment")
        go(activity, R.id.layoutPremium, "premiumFragment")
        // The premium screen's pager has exactly two slides.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPager).adapter?.count)
        // the price the billing stand-in gives for "premiumforever"
        waitUntil(what = "price") { activity.findViewById<TextView>(R.id.txt_price_premium).text.toString() == "$1.99" }

        AppDriver.touch(activity.findViewById(R.id.btnBuy))
        AppDriver.idle(1_000)
        // Without a paid purchase, the buy changes nothing: the app stays non-premium, the
        // activity stays open, and the premium screen stays current.
        assertFalse(Constants.PREMIUM)
        assertFalse(activity.isFinishing)
        assertEquals("premiumFragment", destination(activity))
    }

    @Test
    fun anOwnedPurchaseFoundByTheSplashMakesTheAppPremiumWithoutAds() {
        // The purchase is registered before launch, because the splash is what checks for it.
        BillingClient.setTestPurchase("premiumforever")
        val activity = AppDriver.launchToHome()
        assertTrue(Constants.PREMIUM)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ad).visibility)

        go(activity, R.id.btnSpeedTest, "speedTestFragment")
        // The ad layout stays hidden on the speed test screen as well, not only on home.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ad).visibility)
        go(activity, R.id.ivSetting, "settingFragment")
        // A premium user is not offered the premium entry in settings.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutPremium).visibility)
    }
}
