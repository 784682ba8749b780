/*
 * Opens the speed-test screen from home and drives it. Cases covered: a full measurement that
 * saves a row and opens the detail; no connection; cancelling with back; an unreachable server
 * list; leaving for settings; and choosing the nearest host. Most tests put false under the Hawk
 * key "SpeedTest", and then the first press shows no unit chooser. The first test leaves it unset
 * and goes through the chooser. AppDriver starts the servers a measurement needs, and tearDown
 * resets it along with the global unit.
 */
package ralretia.tech.speedtest.ui.speed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.destination
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.ApiItem
import ralretia.tech.speedtest.persistence.AppDatabase
import ralretia.tech.speedtest.test.GetSpeedTestHostsHandler
import ralretia.tech.speedtest.util.PingView
import ralretia.tech.speedtest.util.UnitConverter
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/** The speed-test screen, reached from home, measuring against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestFragmentTest {

    @After
    fun tearDown() {
        // The first test switches the global unit to MB/s.
        UnitConverter.currentUnit = "Mbps"
        AppDriver.reset()
    }

    private fun openSpeedTest(): Pair<MainActivity, SpeedTestFragment> {
        val activity = AppDriver.launchToHome()
        AppDriver.idle(500) // past the button's 300 ms guard from the start of the clock
        activity.findViewById<View>(R.id.btnSpeedTest).performClick()
        // Waits until the current fragment is the speed test and its view exists.
        waitUntil(what = "speed test") { (AppDriver.current(activity) as? SpeedTestFragment)?.view != null }
        return activity to AppDriver.current(activity) as SpeedTestFragment
    }

    /**
     * The cast fails the test if the latest dialog is not a MaterialDialog.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun MaterialDialog.text(id: Int) = getCustomView().findViewById<TextView>(id).text.toString()

    @Test
    fun firstPressChoosesTheUnitThenMeasuresLiveSavesTheResultAndOpensTheDetail() {
        AppDriver.startServers()
        val (activity, fragment) = openSpeedTest()
        activity.findViewById<View>(R.id.btnTest).performClick()
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        // MB/s is picked in the chooser. Its OK opens a second dialog, and that dialog's OK starts
        // the test.
        chooser.findViewById<View>(R.id.rbMBs).performClick()
        chooser.findViewById<Button>(R.id.btnOk).performClick()
        val gotIt = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(chooser, gotIt)
        AppDriver.touch(gotIt.findViewById(R.id.btnOk))
        assertTrue(fragment.isMeasuring)
        assertEquals("MB/s", activity.findViewById<TextView>(R.id.tvUnitUpload).text.toString())

        val download = activity.findViewById<TextView>(R.id.tv_speed_download)
        val upload = activity.findViewById<TextView>(R.id.tv_speed_upload)
        // Up to 60 s. A live value other than "0" must appear while still on the speed-test
        // screen.
        waitUntil(60_000, "live download") { download.text.toString() != "0" }
        assertEquals("speedTestFragment", destination(activity))
        waitUntil(60_000, "detail screen") { destination(activity) == "detailFragment" }

        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        var saved = FloatArray(0)
        waitUntil(what = "saved row") {
            // Finds the saved row by the date the fragment put in mNetSpeed, polling until the row
            // exists.
            db.query("SELECT downloadSpeed, uploadSpeed FROM net_speed WHERE date = ${fragment.mNetSpeed.date}").use {
                if (it.moveToFirst()) saved = floatArrayOf(it.getFloat(0), it.getFloat(1))
            }
            saved.isNotEmpty()
        }
        assertTrue(saved[0] > 0 && saved[1] > 0)
        // shown in MB/s: an eighth of the Mbps saved
        assertEquals(saved[0] / 8.0, download.text.toString().toDouble(), 0.006)
        assertEquals(saved[1] / 8.0, upload.text.toString().toDouble(), 0.006)
    }

    @Test
    fun withoutAConnectionALaterPressShowsTheInfoDialogWhoseOkLeaves() {
        val (activity, fragment) = openSpeedTest()
        Hawk.put("SpeedTest", false)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network info makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        activity.findViewById<View>(R.id.btnTest).performClick()
        val info = shownDialog()
        assertEquals(activity.getString(R.string.please_connect_to_the_internet_to_use_nthis_feature), info.text(R.id.tvContent))
        assertFalse(fragment.isMeasuring)
        info.getCustomView().findViewById<View>(R.id.tvOk).performClick()
        // The info dialog's OK leads back home.
        waitUntil(what = "home") { destination(activity) == "mainFragment" }
    }

    @Test
    fun backDuringATestAsksToCancelAndCancelStopsItWithoutAResult() {
        AppDriver.startServers()
        val (activity, fragment) = openSpeedTest()
        Hawk.put("SpeedTest", false)
        activity.findViewById<View>(R.id.btnTest).performClick()
        assertTrue(fragment.isMeasuring)

        activity.onBackPressedDispatcher.onBackPressed()
        val ask = shownDialog()
        assertEquals(activity.getString(R.string.are_you_sure_cancel), ask.text(R.id.tvTitle))
        // tvDelete confirms the cancel.
        ask.getCustomView().findViewById<View>(R.id.tvDelete).performClick()
        // The thread is read before waiting, so the check follows that same thread until it ends.
        val thread = fragment.mThread!!
        waitUntil(30_000, "measuring thread to stop") { !thread.isAlive }
        AppDriver.idle(500)
        assertEquals("speedTestFragment", destination(activity))
        // The screen stays, and the start button's container is visible again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnTestContainer).visibility)
    }

    @Test
    fun aServerListThatCannotBeFetchedShowsCantFindServer() {
        val (activity, _) = openSpeedTest()
        Hawk.put("SpeedTest", false)
        val proxies = ProxySelector.getDefault()
        // Sends every URL through an HTTP proxy at a local address, where the test expects the
        // host-list fetch to fail.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) = Unit
        })
        try {
            activity.findViewById<View>(R.id.btnTest).performClick()
            waitUntil(what = "info dialog") { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true }
        } finally {
            // ProxySelector's default is JVM-wide, so it is restored in finally even if the wait
            // fails.
            ProxySelector.setDefault(proxies)
        }
        assertEquals(activity.getString(R.string.cant_find_server), shownDialog().text(R.id.tvContent))
    }

    @Test
    fun theGearOpensTheSettingsAndTheScreenLeftStopsItsStreaks() {
        val (activity, _) = openSpeedTest()
        val streaks = activity.findViewById<PingView>(R.id.pingView)
        activity.findViewById<View>(R.id.ivSetting).performClick()
        waitUntil(what = "settings") { destination(activity) == "settingFragment" }

        // Equal start points before and after 500 ms mean the streaks stopped moving once the
        // screen was left.
        val before = lineStarts(streaks)
        AppDriver.idle(500)
        assertEquals(before, lineStarts(streaks))
    }

    /** Where the streaks the view draws begin. */
    private fun lineStarts(view: View): List<Float> {
        val starts = mutableListOf<Float>()
        // Only the start x of each line is recorded, and nothing is drawn.
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
                starts += startX
            }
        })
        return starts
    }

    @Test
    fun theMeasuringThreadPicksTheHostNearestTheDevice() {
        val (_, fragment) = openSpeedTest()
        // A handler filled by hand: the device's coordinates and three hosts. Each host's values
        // are latitude, longitude, name, three blanks and the upload URL. London, at roughly 340
        // km, is far nearer than New York or Tokyo.
        fragment.getSpeedTestHostsHandler = GetSpeedTestHostsHandler().apply {
            selfLat = 48.86
            selfLon = 2.35
            listOf("New York" to "40.71,-74.01", "London" to "51.51,-0.13", "Tokyo" to "35.68,139.69")
                .forEachIndexed { i, (name, at) ->
                    mapKey[i] = "http://$i/speedtest/upload.php"
                    mapValue[i] = at.split(",") + listOf(name, "", "", "", mapKey[i]!!)
                }
            // The handler is marked finished, so it is treated as already loaded.
            isFinished = true
        }
        fragment.cancelThread = true
        fragment.startPing()
        fragment.mThread!!.join(10_000)
        // The measuring thread logs the host it picked under the tag AppDebug.
        assertTrue(ShadowLog.getLogsForTag("AppDebug").any { it.msg == "run: Found server London" })
    }

    @Test
    fun theNearestServerIsTheFirstWithTheSmallestDistance() {
        // Only the distance (third argument) and the URL (last argument) vary.
        fun server(url: String, distance: Int) = ApiItem("", "", distance, "", 0, "", "0", "0", "", 0, "", url)
        // Distances 7, 2 and 2: the smallest is 2 and the first with it, "b", wins. The result has
        // three slots, and only the URL slot is set.
        assertArrayEquals(arrayOf("b", null, null), getNearestServer(listOf(server("a", 7), server("b", 2), server("c", 2))))
        // A null list gives three nulls.
        assertArrayEquals(arrayOfNulls<String>(3), getNearestServer(null))
    }
}
