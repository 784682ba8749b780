/*
 * Checks that LoadData returns a space's ads as a stack and reports a space without ads as a
 * failure, and that CheckServer answers SUCCESS.
 */
package com.dorlator.server

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.waitUntil
import java.util.Stack

/** The ad library's ad-config calls, answered by the stand-in ad-config server on this machine. */
@RunWith(RobolectricTestRunner::class)
class AdConfigTest {

    /**
     * Keeps whichever callback answered, so the wait can stop on success or failure alike.
     */
    private class Heard : LoadData.ServerCallback {
        var done: Stack<AdsChild>? = null
        var fail: String? = null
        override fun onLoadDone(list: Stack<AdsChild>) { done = list }
        override fun onLoadFail(messageError: String?) { fail = messageError }
    }

    @Test
    fun spacesComeWithTheirAdsFirstOnTopAndTheServerChecksOut() {
        AppDriver.startServers()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val splash = Heard()
        LoadData().getAdChild(activity, "Splash", splash)
        waitUntil(what = "Splash's ads") { splash.done != null || splash.fail != null }
        assertEquals(null, splash.fail)
        // map walks the stack from bottom to top, so the top (the next ad to use) is the last
        // entry.
        assertEquals(listOf("AD_UNIT_ID_SPLASH_2", "AD_UNIT_ID_SPLASH"), splash.done!!.map { it.adsID })
        assertEquals("AD_UNIT_ID_SPLASH", splash.done!!.peek().adsID)
        assertEquals("INTERSTITIAL", splash.done!!.peek().adsType)

        val none = Heard()
        LoadData().getAdChild(activity, "Results", none)
        waitUntil(what = "an answer for Results") { none.done != null || none.fail != null }
        // Results gets no ads, and that arrives through onLoadFail with this message rather than
        // as an empty stack.
        assertEquals("CALL_API_SUCCESS_BUT_NO_CHILD_RETURN", none.fail)

        assertEquals("SUCCESS", CheckServer().checkServer())
    }
}
