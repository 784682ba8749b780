/*
 * Turns a list of NetSpeed results into data for two ChartView instances in ChartFragment, one for
 * download and upload speeds and one for ping. updateChart runs on the main dispatcher under the
 * fragment's job. It builds one DataEntry per result for each series, plus date and time labels,
 * and rounds the extremes into axis bounds. It then clears, configures and animates both charts in
 * turn. Both charts get the same labels and selected index, so their points line up by position in
 * the list.
 */
package ralretia.tech.speedtest.ui.result.chart

import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.text.SimpleDateFormat
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.util.LockableNestedScrollView
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.toBitmap

// views of the fragment layout, looked up again on each access
private val ChartFragment.chartDownloadUpload: ChartView
    get() = view!!.findViewById(R.id.chartDownloadUpload)

private val ChartFragment.chartPing: ChartView
    get() = view!!.findViewById(R.id.chartPing)

private val ChartFragment.nestedScroll: LockableNestedScrollView
    get() = view!!.findViewById(R.id.nestedScroll)

/**
 * Each call logs two analytics events and then rebuilds both charts from scratch; an exception
 * inside the coroutine is only logged by the handler.
 */
fun ChartFragment.updateChart(list: List<NetSpeed>) {
    MainActivity.logEvent("Chart2_Dowuploadchart_Show", null)
    MainActivity.logEvent("Chart2_Pingchart_Show", null)
    // Launching under a cancelled or completed Job does nothing, so a new Job replaces it before
    // the launch.
    if (!job.isActive) job = Job()
    val handler = CoroutineExceptionHandler { _, ex ->
        Log.e("AppDebug", "updateChart: ${ex.message}")
    }
    // On the main thread, as it clears, fills and animates the chart views.
    CoroutineScope(Dispatchers.Main + job).launch(handler){
        // Stops without drawing when the fragment has no context, such as when it is detached.
        val ctx = context ?: return@launch
        //get drawable for each item
        val dloadDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_select_download, null)?.toBitmap()
        val uloadDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_select_upload, null)?.toBitmap()
        val dloadBelowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_select_download_below, null)?.toBitmap()
        val uloadBelowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_select_upload_below, null)?.toBitmap()
        val pingDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_select_ping, null)?.toBitmap()
        //init values to draw chart
        val dloadList = arrayListOf<DataEntry>()
        val uploadList = arrayListOf<DataEntry>()
        val pingList = arrayListOf<DataEntry>()
        val listDate = arrayListOf<String>()
        val listTime = arrayListOf<String>()
        // The formatters are made per call because SimpleDateFormat is not thread-safe.
        var dateFormat = SimpleDateFormat("dd/M/yyyy")
        val timeFormat = SimpleDateFormat("hh:mma")
        var maxDownload = 0f
        var maxPing = 0f
        var minDownload = Float.MAX_VALUE
        list.forEach {
            // At each point the higher speed gets the upper drawable and true, and the lower one
            // gets the below drawable and false; equal speeds count as download higher.
            if (it.downloadSpeed >= it.uploadSpeed) {
                dloadList.add(DataEntry(UnitConverter.convertUnitF(it.downloadSpeed), dloadDrawable, true))
                uploadList.add(DataEntry(UnitConverter.convertUnitF(it.uploadSpeed), uloadBelowDrawable, false))
            } else {
                dloadList.add(DataEntry(UnitConverter.convertUnitF(it.downloadSpeed), dloadBelowDrawable, false))
                uploadList.add(DataEntry(UnitConverter.convertUnitF(it.uploadSpeed), uloadDrawable, true))
            }
            // Ping goes in as it is, without unit conversion, and always uses the same drawable.
            pingList.add(DataEntry(it.ping, pingDrawable, true))
            listDate.add(dateFormat.format(it.date))
            listTime.add(timeFormat.format(it.date))
            // Both extremes take download and upload together because the two series share one
            // axis.
            maxDownload = max(maxDownload, max(UnitConverter.convertUnitF(it.downloadSpeed), UnitConverter.convertUnitF(it.uploadSpeed)))
            maxPing = max(maxPing, it.ping)
            minDownload = min(minDownload, min(UnitConverter.convertUnitF(it.downloadSpeed), UnitConverter.convertUnitF(it.uploadSpeed)))
        }
        //update boundaries for chart
        val offsetMaxY = if (UnitConverter.currentUnit == "MB/s") 10 else 100    // rounding step: 10 for MB/s, 100 for other units
        // With MB/s, a max of 47.3 gives 47 / 10 = 4, plus one is 5, times 10 is 50; an exact 50
        // also rises to 60, so the top always sits above the highest point. An empty list gives a
        // top of one step.
        val newMaxDownload = (maxDownload.toInt() / offsetMaxY + 1) * offsetMaxY
        // Rounds down instead, so a min of 23.8 with MB/s gives 20.
        val newMinDownload = minDownload.toInt() / offsetMaxY * offsetMaxY
        // A max ping of 120 gives 200, and a max ping of 0 gives 100.
        val newMaxPing = (maxPing.toInt() / 100 + 1) * 100      //round up to 100
        //update selected point for chart
        val selectedIndex = netSpeedViewing?.let { list.indexOf(it) } ?: -1
        //clear chart before update
        chartDownloadUpload.clearChart()
        chartPing.clearChart()
        chartDownloadUpload.setBoundaries(newMaxDownload, newMinDownload)
        chartPing.setBoundaries(newMaxPing, 0)

        chartDownloadUpload.setLabelX(listDate)
        chartDownloadUpload.setLabelX2(listTime)
        chartPing.setLabelX(listDate)
        chartPing.setLabelX2(listTime)

        // Each fill shades from the line's chart colour at the pixel row of the highest speed down
        // to fully transparent (colour 0) at 80% of the view's measured height; measuredHeight is
        // 0 before the view has been measured.
        chartDownloadUpload.setLineData(
            arrayListOf(
                LineData(dloadList, ContextCompat.getColor(ctx, R.color.blue),
                    LinearGradient(0f, chartDownloadUpload.speedToPx(maxDownload), 0f, chartDownloadUpload.measuredHeight * 0.8f,
                        intArrayOf(ContextCompat.getColor(ctx, R.color.chartBlue), 0), floatArrayOf(0f, 1f),
                        Shader.TileMode.CLAMP)),
                LineData(uploadList, ContextCompat.getColor(ctx, R.color.green),
                    LinearGradient(0f, chartDownloadUpload.speedToPx(maxDownload), 0f, chartDownloadUpload.measuredHeight * 0.8f,
                        intArrayOf(ContextCompat.getColor(ctx, R.color.chartGreen), 0),
                        floatArrayOf(0f, 1f), Shader.TileMode.CLAMP))
            ))

        // The ping fill uses the same kind of gradient, starting at the row of the highest ping.
        chartPing.setLineData(
            arrayListOf(
                LineData(pingList, ContextCompat.getColor(ctx, R.color.yellow),
                    LinearGradient(0f, chartPing.speedToPx(maxPing), 0f, chartPing.measuredHeight * 0.8f,
                        intArrayOf(ContextCompat.getColor(ctx, R.color.chartYellow), 0),
                        floatArrayOf(0f, 1f), Shader.TileMode.CLAMP))
            )
        )


        chartDownloadUpload.setSelectedIndex(selectedIndex)
        chartPing.setSelectedIndex(selectedIndex)
        // Each chart can switch scrolling of the surrounding LockableNestedScrollView on or off
        // through this callback; nestedScroll is looked up again on every call.
        chartDownloadUpload.setCallback(object : ChartView.ChartCallback {
            override fun enableParentScroll(shouldScroll: Boolean) {
                nestedScroll.isScrollingEnabled = shouldScroll
            }
        })
        chartPing.setCallback(object :ChartView.ChartCallback{
            override fun enableParentScroll(shouldScroll: Boolean) {
                nestedScroll.isScrollingEnabled = shouldScroll
            }
        })

        // Animation starts last, once bounds, labels, data and selection are all in place.
        chartDownloadUpload.startAnimation()
        chartPing.startAnimation()
    }
}
