/*
 * Covers the results history, its sort menu and row menus, the chart tab, the compare dialog and
 * screen, and updates to saved rows. ResultScreens seeds records and opens screens, and AppDriver
 * runs posted work. waitUntil polls for list and database changes that land asynchronously. Charts
 * are checked by rendering them into bitmaps, and NATIVE graphics mode makes that drawing produce
 * real pixels. ResultScreens is cleared before and after each test, while Constants.COUNT,
 * compare1 and compare2 are globals that tests set directly.
 */
package ralretia.tech.speedtest.ui.result

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.skydoves.powermenu.AbstractPowerMenu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.persistence.AppDatabase
import ralretia.tech.speedtest.ui.detail.ResultScreens
import ralretia.tech.speedtest.ui.result.chart.ChartView
import ralretia.tech.speedtest.util.Constants
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The wifi date is 100,000 ms later than mobile's, so wifi is the newer result. Its ping of 40
     * is higher than mobile's 12.
     */
    private val wifi = NetSpeed("HomeWifi", 2, 1_700_000_200_000L, "192.168.1.23", "1.2.3.4", 40f, 80f, 20f)
    private val mobile = NetSpeed("Cellular", 1, 1_700_000_100_000L, "10.0.0.7", "5.6.7.8", 12f, 30f, 6f)

    @Before
    fun setUp() = ResultScreens.clear()

    @After
    fun tearDown() {
        ResultScreens.clear()
        AppDriver.reset()
    }

    /**
     * Adapter position 0 is skipped, and positions 1 to itemCount - 1 give the ping text of each
     * row.
     */
    private fun pings(activity: MainActivity) = (1 until ResultScreens.list(activity)!!.adapter!!.itemCount)
        .map { ResultScreens.row(activity, it).findViewById<TextView>(R.id.tvPing).text.toString() }

    /** Picks [position] of a PowerMenu the way a tap on its list does. */
    private fun pick(menu: Any?, position: Int) {
        (menu as AbstractPowerMenu<*, *>).menuListView.performItemClick(null, position, 0)
        // Lets the click, and whatever it posts, run before the caller checks.
        AppDriver.idle(500)
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not on its
     * superclasses.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun historyListsTheResultsNewestFirstSortsByTypeOrDateAndATapOpensTheDetail() {
        val activity = ResultScreens.history(wifi, mobile)
        // Newest first: wifi (40) comes before mobile (12).
        assertEquals(listOf("40.00", "12.00"), pings(activity))

        activity.findViewById<View>(R.id.ivSort).performClick()
        // Item 0 sorts by type and item 1 by date, as the waits below expect.
        pick(field(AppDriver.current(activity)!!, "menu"), 0)
        waitUntil(what = "type order") { pings(activity) == listOf("12.00", "40.00") }
        activity.findViewById<View>(R.id.ivSort).performClick()
        pick(field(AppDriver.current(activity)!!, "menu"), 1)
        waitUntil(what = "date order") { pings(activity) == listOf("40.00", "12.00") }

        // After the date sort, position 2 is the mobile row.
        ResultScreens.openRow(activity, 2)
        assertTrue(AppDriver.current(activity)!!.requireArguments().getBoolean("FROM_RESULT_SCREEN"))
        assertEquals("Cellular", ResultScreens.text(activity, R.id.tvNetworkName))
        // The detail screen shows the ping as "12", while the list shows "12.00".
        assertEquals("12", ResultScreens.text(activity, R.id.tv_speed_ping))
    }

    @Test
    fun deleteFromARowsMenuRemovesItAndTheRowsShownAfterHandOnTheListShown() {
        // The oldest of the three results, with a ping of 25.
        val office = wifi.copy(host = "Office", date = 1_700_000_000_000L, ping = 25f)
        val activity = ResultScreens.history(wifi, mobile, office)
        // Newest first, the order is wifi, mobile, office, so position 2 holds the mobile row.
        // Menu item 1 and the dialog's tvDelete then remove it.
        val holder = ResultScreens.list(activity)!!.findViewHolderForAdapterPosition(2)!!
        holder.itemView.performLongClick()
        pick(field(holder, "menu"), 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()

        // The database row goes first, then the list catches up.
        waitUntil(what = "row gone") { ResultScreens.savedFor("Cellular").isEmpty() }
        waitUntil(what = "list") { pings(activity) == listOf("40.00", "25.00") }

        // sorted again, the rows may come in holders made for the list before the delete
        AppDriver.idle(1_000)
        activity.findViewById<View>(R.id.ivSort).performClick()
        pick(field(AppDriver.current(activity)!!, "menu"), 1)
        AppDriver.idle(1_000)
        // The top row after sorting by date, whose menu item 0 must leave office in compare2.
        val first = ResultScreens.list(activity)!!.findViewHolderForAdapterPosition(1)!!
        first.itemView.performLongClick()
        pick(field(first, "menu"), 0)
        assertEquals(office, Constants.compare2)
    }

    @Test
    fun theChartTabListsTheHostsAndDrawsTheChosenOne() {
        // Three results but only two hosts, because the third is an older HomeWifi result.
        val activity = ResultScreens.history(wifi, mobile, wifi.copy(date = 1_700_000_000_000L, ping = 30f, downloadSpeed = 60f))
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val hosts = { activity.findViewById<RecyclerView>(R.id.rvSelectorNet) }
        // The host selector lists each host once, so it has 2 entries.
        waitUntil(what = "hosts") { hosts()?.adapter?.itemCount == 2 }
        val download = activity.findViewById<ChartView>(R.id.chartDownloadUpload)
        val ping = activity.findViewById<ChartView>(R.id.chartPing)
        // With no host chosen yet, the download chart has no blue pixels.
        assertEquals(0, pixels(download, R.color.blue))

        activity.findViewById<View>(R.id.layoutSelectNet).performClick()
        AppDriver.idle(500)
        val first = hosts().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("HomeWifi", first.findViewById<TextView>(R.id.tvName).text.toString())
        first.performClick()
        waitUntil(what = "host info") { ResultScreens.text(activity, R.id.tvNetworkName) == "HomeWifi" }
        // Gives the chart's posted and timed work 3 s to run before the pixels are counted.
        AppDriver.idle(3_000)

        assertTrue(pixels(download, R.color.blue) > 0)
        assertTrue(pixels(download, R.color.green) > 0)
        // Download draws blue and green, and ping draws yellow.
        assertTrue(pixels(ping, R.color.yellow) > 0)
        // each Y label at the height of its value
        val labels = labelsY(download)
        // One label is recorded per distinct text, and 11 are expected.
        assertEquals(11, labels.size)
        // Each label's text parsed as a number must map through speedToPx to within 0.5 px of
        // where it was drawn.
        labels.forEach { (text, y) -> assertEquals(text, download.speedToPx(text.toFloat()), y, 0.5f) }
        assertEquals("HomeWifi", ResultScreens.text(activity, R.id.tvHost))

        activity.findViewById<View>(R.id.ivBack).performClick()
        // The back arrow leads home.
        waitUntil(what = "home") { AppDriver.destination(activity) == "mainFragment" }
        AppDriver.idle(500)
    }

    /** The Y labels the chart draws, by text, with the height of each. */
    private fun labelsY(chart: ChartView): Map<String, Float> {
        val drawn = mutableMapOf<String, Float>()
        // Records only text drawn at x equal to 10% of the width, the column the Y labels use. It
        // still draws, so the output is unchanged. A repeated text keeps the last y.
        chart.draw(object : Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                if (x == chart.width * 0.1f) drawn[text] = y
                super.drawText(text, x, y, paint)
            }
        })
        return drawn
    }

    /** How many pixels of the chart, drawn as the screen draws it, have [color]. */
    private fun pixels(chart: ChartView, color: Int): Int {
        val bitmap = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)
        chart.draw(Canvas(bitmap))
        val all = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(all, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // An exact ARGB match, so blended edge pixels are not counted.
        return all.count { it == ContextCompat.getColor(app, color) }
    }

    @Test
    fun comparingTwoPickedResultsOpensTheCompareScreenNamingTheFasterOne() {
        // COUNT is global, so it is reset before the compare flow.
        Constants.COUNT = 0
        val activity = ResultScreens.history(wifi, mobile)
        // Position 1 is wifi, the newest result, so the dialog opens with HomeWifi in the first
        // slot.
        ResultScreens.openRow(activity, 1)
        activity.findViewById<View>(R.id.btnCompare).performClick()
        AppDriver.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("HomeWifi", ResultScreens.dialogText(dialog, R.id.tvInernetName))
        assertEquals("Cellular", ResultScreens.dialogText(dialog, R.id.tvInernetName2))

        // first the mobile result, then the wifi one
        for ((slot, list, position) in listOf(Triple(R.id.layoutCompare1, R.id.recyclewviewResults1, 1),
                Triple(R.id.layoutCompare2, R.id.recyclewviewResults2, 0))) {
            AppDriver.touch(dialog.findViewById(slot))
            AppDriver.idle(300)
            dialog.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // Picking from the first slot's list replaced HomeWifi with Cellular.
        assertEquals("Cellular", ResultScreens.dialogText(dialog, R.id.tvInernetName))
        AppDriver.touch(dialog.findViewById(R.id.btnCompare))

        waitUntil(what = "compare screen") { activity.findViewById<View>(R.id.tvResultCompare) != null }
        // A lower ping counts as faster: Cellular at 12 against HomeWifi at 40 gives "is faster".
        assertEquals(listOf("Cellular", "is faster", "HomeWifi"),
            listOf(R.id.tvHost, R.id.tvResultCompare, R.id.tvHost2).map { ResultScreens.text(activity, it) })
    }

    @Test
    fun theVerdictFollowsThePingSlowerOrEqual() {
        val activity = ResultScreens.detailAfterTest(wifi)
        // compare1 is wifi at ping 40. Mobile at 12 makes wifi "is slower", and a copy at 40 makes
        // it "is as fast as".
        for ((other, verdict) in listOf(mobile to "is slower", mobile.copy(ping = 40f) to "is as fast as")) {
            Constants.compare1 = wifi
            Constants.compare2 = other
            AppDriver.navController(activity).navigate(R.id.action_detailFragment_to_compareResultFragment)
            waitUntil(what = "compare screen") { activity.findViewById<View>(R.id.tvResultCompare) != null }
            assertEquals(verdict, ResultScreens.text(activity, R.id.tvResultCompare))
            // tvThan is shown only with the "is slower" verdict.
            assertEquals(verdict == "is slower", activity.findViewById<View>(R.id.tvThan).visibility == View.VISIBLE)
            activity.onBackPressedDispatcher.onBackPressed()
            // Back returns to the detail screen, whose llEmail is shown again.
            waitUntil(what = "detail") { activity.findViewById<View>(R.id.llEmail)?.isShown == true }
        }
    }

    @Test
    fun anUpdateFindsTheRowTheInsertWrote() {
        // Same record except ping and download, so the update must find the row by a field the two
        // share.
        val changed = wifi.copy(ping = 99f, downloadSpeed = 1f)
        ResultScreens.save(wifi)
        // Run off the main thread and joined, because Room refuses database access on the main
        // thread by default.
        thread { AppDatabase.getInstance(app).getNetSpeedDao().updateResultTest(changed) }.join()
        // One row, with the new values, means the update replaced the row and did not add one.
        assertEquals(listOf(changed), ResultScreens.savedFor("HomeWifi"))
    }
}
