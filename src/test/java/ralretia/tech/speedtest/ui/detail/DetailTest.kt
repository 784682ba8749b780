/*
 * Gives the detail and history tests one way into the result screens, then checks the detail
 * screen. ResultScreens saves and clears rows in the app database off the main thread. It reaches
 * the detail screen by putting a result on the activity's MainViewModel and navigating from the
 * speed test. From there it opens the history and taps its rows. DetailTest checks the values
 * shown in the chosen unit, the per-category ratings and their dialogs, and test again. It also
 * checks delete, a double back press while an ad is loaded, and sharing the result image.
 */
package ralretia.tech.speedtest.ui.detail

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorlator.admob.ads.AdmobInterstitialTest
import com.google.android.gms.ads.StandInAds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.destination
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.persistence.AppDatabase
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.PrefUtil
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.viewmodels.MainViewModel
import java.io.File
import kotlin.concurrent.thread

/** The ways into the result screens the app takes, shared by the detail and history tests. */
internal object ResultScreens {
    /**
     * This is a getter, so each use fetches the DAO from AppDatabase.getInstance again.
     */
    private val dao get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getNetSpeedDao()

    /** Empties the saved results: the database outlives a test (done before and after each). */
    fun clear() = thread { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()

    /** Saves rows as a finished test does, waiting for the writes. */
    fun save(vararg rows: NetSpeed) = thread { rows.forEach { dao.insertResultTest(it) } }.join()

    /**
     * getResultByHost is a suspend call, so runBlocking makes the caller wait for the query
     * result.
     */
    fun savedFor(host: String): List<NetSpeed> = runBlocking { dao.getResultByHost(host) }

    /**
     * Scoped to the activity, so a selection set here is the one the detail screen reads.
     */
    fun viewModel(activity: MainActivity) = ViewModelProvider(activity)[MainViewModel::class.java]

    /** Home → speed test → detail, the way testDone leaves a finished test with [result]. */
    fun detailAfterTest(result: NetSpeed): MainActivity {
        val activity = AppDriver.launchToHome()
        AppDriver.idle(500) // past the button's debounce
        activity.findViewById<View>(R.id.btnSpeedTest).performClick()
        waitUntil(what = "speed test") { destination(activity) == "speedTestFragment" }
        // The result must be selected before navigating, so the detail screen has it when it
        // opens.
        viewModel(activity).setSelectedNetSpeed(result)
        AppDriver.navController(activity).navigate(R.id.action_speedTestFragment_to_detailFragment)
        // The safe call covers the time before the detail layout is inflated, when llEmail is
        // absent.
        waitUntil(what = "detail") { activity.findViewById<View>(R.id.llEmail)?.isShown == true }
        return activity
    }

    /** Saves [rows] and opens the history from the detail screen of the first. */
    fun history(vararg rows: NetSpeed): MainActivity {
        // Rows are saved before navigating, so the history loads them when it opens.
        save(*rows)
        val activity = detailAfterTest(rows[0])
        activity.findViewById<View>(R.id.tvHistory).performClick()
        waitUntil(what = "history") { destination(activity) == "resultTestFragment" }
        // The adapter holds one more item than the saved rows, so for one row the wait is for two
        // items, and that row sits at position 1.
        waitUntil(what = "rows") { list(activity)?.adapter?.itemCount == rows.size + 1 }
        AppDriver.idle(300)
        return activity
    }

    fun list(activity: MainActivity): RecyclerView? = activity.findViewById(R.id.rvResults)

    /**
     * findViewHolderForAdapterPosition is null for a position not laid out, and the !! then fails
     * the test.
     */
    fun row(activity: MainActivity, position: Int): View =
        list(activity)!!.findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps a history row: the detail screen opens as from the results. */
    fun openRow(activity: MainActivity, position: Int) {
        row(activity, position).performClick()
        waitUntil(what = "detail") { activity.findViewById<View>(R.id.llEmail)?.isShown == true }
        AppDriver.idle(1_500) // leaving it is let through after a second
    }

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun dialogText(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Ping is 12.5, download 80 and upload 8, given in Mbps.
     */
    private val wifi = NetSpeed("HomeWifi", 2, 1_700_000_000_000L, "192.168.1.23", "1.2.3.4", 12.5f, 80f, 8f)

    @Before
    fun setUp() = ResultScreens.clear()

    @After
    fun tearDown() {
        ResultScreens.clear()
        // Puts the unit back to Mbps, because a test may leave it changed.
        UnitConverter.currentUnit = "Mbps"
        AppDriver.reset()
    }

    @Test
    fun afterATestTheDetailShowsTheResultInTheUnitWithItsRatingsAndATapOpensTheRateDialog() {
        // The unit is chosen before launch. Worked through: download 80 Mbps / 8 = 10 MB/s and
        // upload 8 / 8 = 1, while ping stays 12.5.
        PrefUtil.setDataCurrent(app, "MB/s")
        val activity = ResultScreens.detailAfterTest(wifi)
        val text = { id: Int -> ResultScreens.text(activity, id) }

        assertEquals(listOf("12.5", "10", "1", "MB/s"),
            listOf(text(R.id.tv_speed_ping), text(R.id.tv_speed_download), text(R.id.tv_speed_upload), text(R.id.tvDownloadUnit)))
        assertEquals("HomeWifi", text(R.id.tvNetworkNameBottom))
        assertTrue(text(R.id.tvInternalIPBottom).endsWith("192.168.1.23"))
        assertTrue(text(R.id.tvExternalIPBottom).endsWith("1.2.3.4"))
        // At ping 12.5, download 80 and upload 8, every category is rated Good except streaming.
        assertEquals(listOf("Good", "Good", "Good", "Average", "Good"),
            listOf(R.id.tvEmailRate, R.id.tvBrowsingRate, R.id.tvGamingRate, R.id.tvStreamingRate, R.id.tvVideoRate).map(text))

        activity.findViewById<View>(R.id.llStreaming).performClick()
        AppDriver.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Streaming", ResultScreens.dialogText(dialog, R.id.tvType))
        assertEquals(app.getString(R.string.streaming_average_mbs), ResultScreens.dialogText(dialog, R.id.tvContentAverage))
        assertEquals(ContextCompat.getColor(app, R.color.average), dialog.findViewById<TextView>(R.id.tvAverage).currentTextColor)
    }

    @Test
    fun eachCategoryIsRatedByItsOwnThresholds() {
        // The table below probes the edges of each category's rule through the already open detail
        // screen.
        val activity = ResultScreens.detailAfterTest(wifi)
        val viewModel = ResultScreens.viewModel(activity)
        // ping, download, upload (Mbps) → email, browsing, gaming, streaming, video call; the edges of each rule
        val cases = listOf(
            Triple(20f, 25f, 11f) to "GGGGG",
            Triple(30f, 20f, 10f) to "GGAAG",
            Triple(80f, 5f, 5f) to "AAAAA",
            Triple(100f, 0.5f, 0.5f) to "AAAWW",
            Triple(160f, 1f, 0.1f) to "AWWWW",
            Triple(10f, 0.49f, 1f) to "WWWWW"
        )
        for ((speeds, expected) in cases) {
            // Replacing the selection on the shared view model updates the open detail screen
            // without navigating again.
            viewModel.setSelectedNetSpeed(wifi.copy(ping = speeds.first, downloadSpeed = speeds.second, uploadSpeed = speeds.third))
            AppDriver.idle()
            val shown = listOf(R.id.tvEmailRate, R.id.tvBrowsingRate, R.id.tvGamingRate, R.id.tvStreamingRate, R.id.tvVideoRate)
                .joinToString("") { ResultScreens.text(activity, it).take(1) }
            // The failing speed triple is the assertion message.
            assertEquals("$speeds", expected, shown)
        }
    }

    @Test
    fun theRateDialogTextsFollowTheUnitChosenNow() {
        val activity = ResultScreens.detailAfterTest(wifi)
        for ((unit, content) in listOf("MB/s" to R.string.email_good_mbs, "Mbps" to R.string.email_good)) {
            UnitConverter.currentUnit = unit
            // More than a second of looper time passes before each tap, so the second pass's tap
            // is not too close to the first.
            AppDriver.idle(1_100)
            activity.findViewById<View>(R.id.llEmail).performClick()
            AppDriver.idle()
            val dialog = ShadowDialog.getLatestDialog()
            // The dialog's text is read when it opens, so it must match the unit set just before
            // the tap.
            assertEquals(unit, app.getString(content), ResultScreens.dialogText(dialog, R.id.tvContentGood))
            // Closing the dialog means the next getLatestDialog() returns the new one.
            dialog.findViewById<View>(R.id.tvOk).performClick()
        }
    }

    @Test
    fun testAgainGoesBackToTheSpeedTestAndRunsIt() {
        // Test again runs a real measurement, so the local servers must be up.
        AppDriver.startServers()
        val activity = ResultScreens.detailAfterTest(wifi)
        activity.findViewById<View>(R.id.tvTestAgain).performClick()
        waitUntil(what = "the test running again") { destination(activity) == "speedTestFragment" && Constants.testing }
        // The full measurement may take up to 60 s before the new result opens the detail screen.
        waitUntil(60_000, "the new result") { destination(activity) == "detailFragment" }
    }

    @Test
    fun deleteAsksAndRemovesTheRow() {
        val activity = ResultScreens.history(wifi)
        ResultScreens.openRow(activity, 1)

        // The detail screen's delete only opens a confirmation dialog, and the dialog's own
        // tvDelete removes the row.
        activity.findViewById<View>(R.id.tvDelete).performClick()
        AppDriver.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        // Polled on the database, not the screen, because the delete is written there.
        waitUntil(what = "row gone") { ResultScreens.savedFor("HomeWifi").isEmpty() }
        waitUntil(what = "back to the history") { destination(activity) == "resultTestFragment" }
    }

    @Test
    fun twoQuickBacksFromAHistoryResultWithALoadedAdLeaveOnlyIt() {
        val activity = ResultScreens.history(wifi)
        ResultScreens.openRow(activity, 1)
        // the app's preloaded interstitial, loaded as MainActivity.loadAds leaves it
        StandInAds.fill = true
        Thread.sleep(600) // past the 500 ms between two interstitial requests
        // Held at CREATED, the ad loads but does not show until this lifecycle resumes, which it
        // never does here.
        val preload = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }
            override fun getLifecycle() = registry
        }
        val ignored = object : AdmobInterstitialTest.AdHolderCallback {
            override fun onAdShow(adNetwork: String, adId: String) {}
            override fun onAdClose(adNetwork: String) {}
            override fun onAdFailToLoad(msg: String) {}
            override fun onAdOff() {}
        }
        // The loaded ad is placed where MainActivity keeps its interstitial, so the back presses
        // meet a loaded ad.
        MainActivity.adTest = AdmobInterstitialTest().apply { showAds(activity, "id", "", ignored, preload.lifecycle) }
        AppDriver.idle()

        // Two back presses arrive with no idle between them, and the screen must stop at the
        // history rather than going back twice.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed() }
        AppDriver.idle(2_000)
        assertEquals("resultTestFragment", destination(activity))
    }

    @Test
    fun shareWritesTheResultImageAndHandsItToTheShareIntent() {
        val activity = ResultScreens.history(wifi)
        ResultScreens.openRow(activity, 1)

        // Drains the intents started before this point, so the next one read is the share.
        while (shadowOf(activity).nextStartedActivity != null) Unit // what home asked for before
        activity.findViewById<View>(R.id.tvShare).performClick()
        waitUntil(what = "share intent") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("image/png", intent.type)
        // The receiver needs read permission on the file provider URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("speed.test.tech.fileprovider", uri.authority)
        val image = File(app.cacheDir, "images/shared_image.png").inputStream().use { BitmapFactory.decodeStream(it) }
        // The shared PNG is written from the cache's images directory, and its width matches the
        // layoutSharing view it was drawn from.
        assertEquals(activity.findViewById<View>(R.id.layoutSharing).width, image.width)
    }
}
