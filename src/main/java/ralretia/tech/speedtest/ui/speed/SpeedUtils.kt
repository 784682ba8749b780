/*
 * Runs one speed test for SpeedTestFragment on a background thread, using the fragment's own
 * fields and views through extension functions. initThread builds the worker and startPing starts
 * the host lookup and then that worker, so initThread must run first. The worker waits for the
 * host handler, picks the closest host by map distance, then runs ping, download and upload in
 * order, polling each test and pushing live and then final values into viewModel. View changes and
 * dialogs go through runOnUiThread, while cancelThread, isCancelMeasuringByBack and
 * shouldShowDialog are shared flags that stop the polling loop and choose the ending.
 * getNearestServer is a separate helper that picks the closest ApiItem url.
 */
package ralretia.tech.speedtest.ui.speed

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.ApiItem
import ralretia.tech.speedtest.test.GetSpeedTestHostsHandler
import ralretia.tech.speedtest.test.HttpDownloadTest
import ralretia.tech.speedtest.test.HttpUploadTest
import ralretia.tech.speedtest.test.PingTest
import ralretia.tech.speedtest.util.AppOpenManager
import ralretia.tech.speedtest.util.Constants.PREMIUM
import ralretia.tech.speedtest.util.Constants.urlGet
import ralretia.tech.speedtest.util.InfoDialogListener
import ralretia.tech.speedtest.util.PingView
import ralretia.tech.speedtest.util.SessionManager
import ralretia.tech.speedtest.util.showDialogInfo

/**
 * Creates and starts a host handler only when none exists, so one left from an earlier call is
 * reused; the worker clears it on timeout so the next call makes a new one. mThread is started
 * null-safely, so nothing runs unless initThread set it, and a Java Thread can be started only
 * once, so a second run needs a new initThread call first.
 */
fun SpeedTestFragment.startPing() {
    if (getSpeedTestHostsHandler == null) {
        getSpeedTestHostsHandler = GetSpeedTestHostsHandler()
        getSpeedTestHostsHandler!!.start()
    }
    mThread?.start()
}

/**
 * Returns a three-slot array where only index 0 is ever filled, with the url of the item whose
 * distance is smallest. A null or empty list gives all nulls. For distances 500, 200, 200 the
 * first 200 entry wins.
 */
fun getNearestServer(list: List<ApiItem>?): Array<String?> {
    var nearestServer = arrayOfNulls<String>(3)
    if (list!=null) {
        // Upper bound as well as a starting value: an item whose distance is 10000000 or more is
        // never chosen.
        var nearestDis = 10000000
        for (server in list) {

            val temp = server.distance

            // Strict comparison, so among equal distances the earliest item is kept.
            if (temp < nearestDis) {
                nearestDis = temp
                nearestServer[0] = server.url
            }

        }
    }
    return nearestServer
}

/**
 * Replaces mThread with a new, unstarted thread. The locals below are captured by the runnable, so
 * each call starts with fresh analytics state.
 */
fun SpeedTestFragment.initThread() {
    mThread = null
    // The track flags let each stage log its outcome event once, even though the loop re-checks a
    // finished stage on every pass; isTestFailed builds up the final Test_Check value.
    var trackPing = true
    var isTestFailed = false
    var trackDownload = true
    var trackUpload = true
    val df = DecimalFormat("#.##")
    mThread = Thread(
        Runnable {
            // If the fragment has no activity when the thread runs, the whole body is skipped and
            // no flags change.
            lifecycleActivity?.let { activity ->
            activity.runOnUiThread(Runnable {
                try {
                    view?.findViewById<PingView>(R.id.pingView)?.setColor("PING")
                } catch (e: java.lang.Exception) {

                }
            })
            // Wait up to 30 seconds for the host list.
            var timeout = 300
            if (getSpeedTestHostsHandler == null) return@Runnable
            try {
                // Any exception raised inside this loop is swallowed and execution falls through
                // to reading the handler's maps.
                while (!getSpeedTestHostsHandler!!.isFinished) {
                    timeout--
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                    }
                    if (timeout <= 0) {
                        activity.runOnUiThread(Runnable {
                            cancelThread = true
                            isMeasuring = false
                            if (isSafe()) showDialogInfo(
                                getString(R.string.cant_find_server),
                                object : InfoDialogListener {
                                    override fun onDismiss() {
                                        onFragmentBackPressed()
                                    }
                                }
                            )
                        })
                        // Clearing the handler lets the next startPing create and start a fresh
                        // lookup.
                        getSpeedTestHostsHandler = null
                        return@Runnable
                    }
                }
            } catch (e: Exception) {
            }

            //Get server info into map.
            val mapKey = getSpeedTestHostsHandler!!.mapKey
            val mapValue = getSpeedTestHostsHandler!!.mapValue
            //Current point to compute the distance.
            var selfLat = getSpeedTestHostsHandler!!.selfLat
            var selfLon = getSpeedTestHostsHandler!!.selfLon
            // Double.MAX_VALUE makes the first server always win. If the maps are empty,
            // findServerID stays 0 and the lookups below decide whether a host exists.
            var distance = Double.MAX_VALUE
            var findServerID = 0
            //Compute the minimal distance to find the nearest server.
            for (key in mapKey.keys) {
                val loc1 = Location("Source")
                loc1.latitude = selfLat
                loc1.longitude = selfLon

                var serverInfo: List<String>? = mapValue[key]
                val loc2 = Location("Dest")
                loc2.latitude = serverInfo!![0].toDouble()
                loc2.longitude = serverInfo[1].toDouble()
                //Calculate Distance.
                val tempDistance = loc1.distanceTo(loc2).toDouble()
                if (distance > tempDistance) {
                    distance = tempDistance
                    findServerID = key
                }
            }

            val bestHost = mapKey[findServerID]
            val bestHostDetail = mapValue[findServerID]
            // Without both entries the else branch shows the cant_find_server dialog. The chosen
            // host is only logged; all three tests below derive their targets from urlGet.
            if (bestHostDetail != null && bestHost != null) {


                Log.d("AppDebug", "run: Found server " + bestHostDetail[2])
                var pingCount = 4
                activity.runOnUiThread(Runnable {
                    try {
                        view?.findViewById<TextView>(R.id.tv_speed_ping)?.setText("0")
                        view?.findViewById<TextView>(R.id.tv_speed_download)?.setText("0")
                        view?.findViewById<TextView>(R.id.tv_speed_upload)?.setText("0")

                    } catch (e: java.lang.Exception) {

                    }
                })
                val pt = PingTest(
                    urlGet.replace(":8080", "")
                        .replace("http://", "").replace("/speedtest/", "").replace("upload.php", ""), pingCount
                )
                Log.d("AppDebug", "tetsping: ${bestHostDetail[6].replace(":8080", "").replace("https", "http")}")
                Log.d("AppDebug", "tetsping2: ${urlGet.replace(":8080", "").replace("http://", "").replace("/speedtest/", "").replace("upload.php","")}")

                var dt = HttpDownloadTest(urlGet.replace("${urlGet.split("/".toRegex()).toTypedArray().get(
                    urlGet.split("/".toRegex())
                        .toTypedArray().size - 1
                )}", "").replace(":8080", "").replace("https","http"),activity)

                 Log.d("AppDebug", "run: download addr "+urlGet.replace("${urlGet.split("/".toRegex()).toTypedArray().get(
                    urlGet.split("/".toRegex())
                        .toTypedArray().size - 1
                )}", "").replace(":8080", "").replace("https","http"))

                Log.d("AppDebug", "run: upload addr "+urlGet.replace(":8080", "").replace("https","http"))
                // Upload target keeps the full path, including the script name, with only port and
                // scheme changed.
                var ult = HttpUploadTest(urlGet.replace(":8080", "").replace("https","http"))
                // The finished flags are updated only at the end of each pass, so every stage
                // starts one pass after the previous one is seen finished.
                var dtTestStarted = false
                var dtTestFinished = false
                var ptTestStarted = false
                var ptTestFinished = false
                var testUploadStarted = false
                var testUploadFinished = false
                //Start the test and update the UI.
                while (!cancelThread && !isCancelMeasuringByBack) {
                    // Losing the connection marks the run cancelled and asks for the connectivity
                    // dialog; this pass still completes and the loop exits at its next check.
                    if (!SessionManager.isConnectedToTheInternet(activity.applicationContext)) {
                        cancelThread = true
                        shouldShowDialog = true
                    }

                    if (!ptTestStarted) {
                        pt.start()
                        ptTestStarted = true
                    }
                    if (ptTestFinished && !dtTestStarted) {
                        dt.start()
                        activity.runOnUiThread(Runnable {
                            try {
                                view?.findViewById<PingView>(R.id.pingView)?.setColor("DOWNLOAD")
                            } catch (e: java.lang.Exception) {

                            }
                        })
                        dtTestStarted = true
                    }
                    // Restart the download test once if its connection timed out.
                    if (ptTestFinished && dtTestFinished && dt.connectionDownloadTimeout) {
                        dt = HttpDownloadTest(urlGet.replace("${urlGet.split("/".toRegex()).toTypedArray().get(
                            urlGet.split("/".toRegex())
                                .toTypedArray().size - 1
                        )}", "").replace(":8080", "").replace("https","http"),activity)
                        dt.shouldRestartIfTimeOut = false
                        dt.start()
                        dtTestFinished = false
                    }
                    if (dtTestFinished && !testUploadStarted) {
                        ult.start()
                        activity.runOnUiThread(Runnable {
                            try {
                                view?.findViewById<PingView>(R.id.pingView)?.setColor("UPLOAD")
                            } catch (e: java.lang.Exception) {

                            }
                        })
                        testUploadStarted = true
                    }
                    // Restart the upload test once if its connection timed out.
                    if (testUploadFinished && HttpUploadTest.connectionUploadTimeout) {
                        ult = HttpUploadTest(urlGet.replace(":8080", "").replace("https","http"))
                        HttpUploadTest.shouldRestartIfTimeOut = false
                        HttpUploadTest.connectionUploadTimeout = false
                        ult.start()
                        testUploadFinished = false
                    }

                    //Set the ping
                    if (ptTestFinished) {
                        // The average is truncated before the check, so 0.7 ms also counts as a
                        // failed ping; a failed ping still lets download and upload run.
                        if (pt.avgRtt.toInt() == 0) {
                            if (trackPing){
                                val bundle = Bundle()
                                bundle.putString("Ping_Check", "Fail")
                                MainActivity.logEvent("Speedtest2_Ping_Param", bundle)
                                trackPing = false
                                isTestFailed = true
                            }

                            println("Ping error...")
                        } else {
                            if (trackPing){
                                val bundle = Bundle()
                                bundle.putString("Ping_Check", "Succes")
                                MainActivity.logEvent("Speedtest2_Ping_Param", bundle)
                                trackPing = false
                            }
                            mPing = pt.avgRtt
                            viewModel.setPing(mPing)
                        }
                    } else {
                        // While the ping runs, the latest single round trip is shown instead of
                        // the average.
                        viewModel.setPing(pt.instantRtt)
                    }
                    if (ptTestFinished) {
                        if (dtTestFinished) {
                            // The cancel flags are set on the UI thread, so the loop may run
                            // further passes before it sees them; afterwards only the oops dialog
                            // shows unless shouldShowDialog was also set.
                            if (dt.isDownloadTimeout){
                                activity.runOnUiThread {
                                    if (trackDownload){
                                        trackDownload = false
                                        MainActivity.logEvent("Speedtest2_Download_Failed_Check", null)
                                        isTestFailed = true
                                    }
                                    cancelThread = true
                                    isMeasuring = false
                                    if (isSafe()) showDialogInfo(
                                        getString(R.string.oops_error),
                                        object : InfoDialogListener {
                                            override fun onDismiss() {
                                                onFragmentBackPressed()
                                            }
                                        }
                                    )
                                }
                            } else if (dt.finalDownloadRates.toInt() == 0) {
                                if (trackDownload){
                                    trackDownload = false
                                    val bundle = Bundle()
                                    bundle.putString("Download_Check", "Fail")
                                    MainActivity.logEvent("Speedtest2_Download_Param", bundle)
                                    MainActivity.logEvent("Speedtest2_Download_Fail", null)
                                    isTestFailed = true
                                }

                                println("Download error")
                            } else {
                                if (trackDownload){
                                    trackDownload = false
                                    val bundle = Bundle()
                                    bundle.putString("Download_Check", "Success")
                                    MainActivity.logEvent("Speedtest2_Download_Param", bundle)
                                }
                                downloadSpeed = dt.finalDownloadRate
                                viewModel.setDownload(downloadSpeed)
                            }
                        } else {
                            downloadSpeed = dt.instantDownloadRate
                            viewModel.setDownload(downloadSpeed)
                        }
                    }

                    if (dtTestFinished) {
                        if (testUploadFinished) {
                            // Same rule as download: a final upload rate that truncates to 0
                            // counts as failure; until then the instant rate is shown.
                            if (ult.finalUploadRates.toInt() == 0) {
                                if (trackUpload){
                                    trackUpload = false
                                    val bundle = Bundle()
                                    bundle.putString("Upload_Check", "Fail")
                                    MainActivity.logEvent("Speedtest2_Upload_Param", bundle)
                                    MainActivity.logEvent("Speedtest2_Upload_Fail", null)
                                    isTestFailed = true
                                }

                                println("Upload error")
                            } else {
                                if (trackUpload){
                                    trackUpload = false
                                    val bundle = Bundle()
                                    bundle.putString("Upload_Check", "Success")
                                    MainActivity.logEvent("Speedtest2_Upload_Param", bundle)
                                }
                                uploadSpeed = ult.finalUploadRates
                                viewModel.setUpload(uploadSpeed)
                            }
                        } else {
                            uploadSpeed = ult.instantUploadRate
                            viewModel.setUpload(uploadSpeed)
                        }
                    }

                    //After all test are done, show the result.
                    if (ptTestFinished && dtTestFinished && testUploadFinished) {
            if (isTestFailed){
                val bundle = Bundle()
                bundle.putString("Test_Check", "Fail")
                MainActivity.logEvent("Speedtest_Test_Param", bundle)
            }else{
                val bundle = Bundle()
                bundle.putString("Test_Check", "Success")
                MainActivity.logEvent("Speedtest_Test_Param", bundle)
            }
                        break
                    }
                    if (pt.isFinished) ptTestFinished = true
                    if (dt.isFinished) dtTestFinished = true
                    if (ult.isFinished) testUploadFinished = true

                    //Wait before polling the tests again.

                    if (ptTestStarted && !ptTestFinished) try {
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                    } else try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                    }
                }
                // Final handling runs on the UI thread and does nothing if the fragment is no
                // longer safe to touch or the user backed out.
                activity.runOnUiThread(Runnable {
                    if(!isSafe())
                        return@Runnable
                    if (isCancelMeasuringByBack) return@Runnable

                    // Every cancelled ending stops here; only the connectivity case adds its
                    // dialog, since other causes showed theirs already.
                    if (cancelThread) {
                        if (shouldShowDialog) {
                            Log.d("AppDebug", "run: done by cancel")
                            if (isSafe()) showDialogInfo(
                                getString(R.string.please_connect_to_the_internet_to_use_nthis_feature),
                                object : InfoDialogListener {
                                    override fun onDismiss() {
                                        onFragmentBackPressed()
                                    }
                                }

                            )
                        }
                        return@Runnable
                    }
                    endTime = System.currentTimeMillis()
                    // Splits the elapsed time into minutes and leftover seconds: 125000 ms gives 2
                    // min and 125 - 120 = 5 sec.
                    val hms = String.format(
                        "%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(endTime - startTime),
                        TimeUnit.MILLISECONDS.toSeconds(endTime - startTime) -
                                TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(
                                        endTime - startTime
                                    )
                                )
                    )
                    Log.d("AppDebug", "run: test done $hms")
                    val bundle = Bundle()
                    bundle.putString("time", hms)
                    MainActivity.logEvent("TotalTimeMeasuring", bundle)
                    // Non-premium users get showAds unless an app-open ad is already showing, in
                    // which case the result goes straight to testDone.
                    if (!PREMIUM) {
                        if (AppOpenManager.isShowingAd) {
                            testDone()
                        } else {
                            showAds()
                        }
                    } else {
                        testDone()
                    }
                })
            } else {
                // Reached when no host entry matched findServerID, including when the host maps
                // are empty.
                activity.runOnUiThread(Runnable {
                    cancelThread = true
                    isMeasuring = false
                    if (isSafe()) showDialogInfo(
                        getString(R.string.cant_find_server),
                        object : InfoDialogListener {
                            override fun onDismiss() {
                                onFragmentBackPressed()
                            }
                        }
                    )
                })
                Log.e("AppDebug", "run: There was a problem in getting Host Location.")
            }
            }
        })
}
