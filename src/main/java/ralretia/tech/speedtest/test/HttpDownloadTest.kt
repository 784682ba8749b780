/*
 * Measures download speed on its own thread by streaming image files from a list of URLs and
 * turning the bytes received over elapsed time into megabits per second. run builds the URL list,
 * then for each URL starts a coroutine watchdog, connects, and reads 10240-byte chunks, updating
 * downloadedByte and instantDownloadRate after every chunk. The run ends when a connection throws,
 * or when total elapsed time reaches timeout seconds. A non-200 response moves on to the next URL.
 * The watchdog sets isFinished and isDownloadTimeout if no data has arrived within
 * timeOutForDownload milliseconds. After the loop, finalDownloadRate covers the whole run and
 * isFinished is set last.
 */
package ralretia.tech.speedtest.test

import android.app.Activity
import android.util.Log
import java.io.InputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ralretia.tech.speedtest.util.Constants

class HttpDownloadTest(var fileURL: String, val activity: Activity) : Thread() {

    var instantDownloadRate = 0.0

    var startTime: Long = 0

    var shouldRestartIfTimeOut: Boolean = true

    var downloadedByte = 0

    var downloadElapsedTime = 0.0

    var endTime: Long = 0
    var finalDownloadRate = 0.0

    var connectionDownloadTimeout = false

    var httpsConn: HttpURLConnection? = null
    var timeout = 4
    // Shared with the watchdog on the main thread.
    @Volatile var isFinished = false
    @Volatile var isDownloadConnected = false
    @Volatile var isDownloadTimeout = false

    var job : CompletableJob = Job()
    var timeOutForDownload : Long = 60000

    /**
     * BigDecimal(value) throws for NaN or infinity, which this maps to 0.0. Otherwise it rounds
     * half up, so 3.14159 with 2 places gives 3.14.
     */
    private fun round(value: Double, places: Int): Double {
        require(places >= 0)

        var bd: BigDecimal? = null
        try {
            bd = BigDecimal(value)
        } catch (e: Exception) {
            return 0.0
        }

        bd = bd!!.setScale(places, RoundingMode.HALF_UP)
        return bd.toDouble()

    }

    fun getDownLoad2() {
    }

    /**
     * Converts bytes to megabits per second: 1,250,000 bytes over 2.0 s gives 10,000,000 bits,
     * which is 5.0. A zero elapsed time yields infinity or NaN, which round turns into 0.0.
     */
    private fun setInstantDownloadRate(downloadedByte: Int, downloadElapsedTime: Double) {
        if (downloadedByte < 0)
            this.instantDownloadRate = 0.0
        else {
            val fileSizeInBits = downloadedByte * 8.0
            Log.d("Downlaod", "setInstantDownloadRate: $downloadedByte $downloadElapsedTime - ${fileSizeInBits/1000000/downloadElapsedTime}")
            this.instantDownloadRate = round(fileSizeInBits / 1000000 / downloadElapsedTime, 2)
        }
    }

    val finalDownloadRates: Double
        get() = round(finalDownloadRate, 2)

    override fun run() {
        downloadedByte = 0
        val listUrls = ArrayList<String>().apply {
            add(fileURL + "random4000x4000.jpg")
            add(fileURL + "random3000x3000.jpg")

            // Derive the base server address by stripping the last path segment and the port
            val urlGet2 = Constants.urlGet2
            add(urlGet2.replace(urlGet2.split("/".toRegex()).last(), "")
                .replace(":8080", "").replace("https", "http") + "random4000x4000.jpg")


            val urlGet3 = Constants.urlGet3
            add(urlGet3.replace(urlGet3.split("/".toRegex()).last(), "")
                .replace(":8080", "").replace("https", "http") + "random4000x4000.jpg")

        }
        // Set once for all URLs, so every rate spans connection time and every file read so far.
        startTime = System.currentTimeMillis()
        loop@ for (eachUrl in listUrls) {
            val responseCode: Int
            var inputStream: InputStream? = null
            try {

                // Cancels the previous URL's watchdog and starts a new 60-second one.
                startCoroutineTimeout()

                httpsConn = URL(eachUrl).openConnection() as HttpURLConnection
                // Seconds converted to milliseconds: 4 becomes 4000.
                httpsConn!!.connectTimeout = timeout * 1000
                httpsConn!!.connect()
                responseCode = httpsConn!!.responseCode
                Log.d("AppDebug", "run: $responseCode")

            } catch (e: Exception) {
                Log.e("AppDebug", "run: HttpDownloadTest ${e.message}")
                e.printStackTrace()
                break
            }

            try {
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    inputStream = httpsConn!!.inputStream
                    val buffer = ByteArray(10240)

                    var bufferLength = 0
                    // The read runs before the flag check, so a set timeout flag stops the loop
                    // only after the next read returns.
                    while (inputStream.read(buffer).also { bufferLength = it } != -1 && !isDownloadTimeout) {
                        isDownloadConnected = true

                        downloadedByte = downloadedByte + bufferLength

                        endTime = System.currentTimeMillis()
                        downloadElapsedTime = (endTime - startTime) / 1000.0
                        setInstantDownloadRate(downloadedByte, downloadElapsedTime)

                        // Elapsed time counts from the first URL, so reaching the cap ends every
                        // remaining URL, not just this one.
                        if (downloadElapsedTime >= timeout) {
                            // Still true only if the very first chunk of the run already arrived
                            // at or past the cap, because the line below clears it after any chunk
                            // under the cap.
                            if (shouldRestartIfTimeOut) {
                                connectionDownloadTimeout = true
                            }
                            break@loop
                        }
                        shouldRestartIfTimeOut = false
                    }
                    inputStream!!.close()

                } else {
                    Log.e("AppDebug", "run: HttpDownloadTest Link not found")
                }

            } catch (e: Exception) {
                Log.e("AppDebug", "run: HttpDownloadTest response OK ${e.message}")
                e.printStackTrace()
            } finally {
                // Also on the time cap's break and a failed read: releases the connection.
                httpsConn!!.disconnect()
            }

        }

        // Stops a pending watchdog from setting the flags after the run is over.
        job.cancel()
        endTime = System.currentTimeMillis()
        downloadElapsedTime = (endTime - startTime) / 1000.0
        // This holds bits: 1000 bytes give 8000, and dividing by 1E06 and by
        // seconds yields megabits per second.
        val fileSizeInBits = downloadedByte * 8

        val bandWidth = fileSizeInBits / 1E06 / downloadElapsedTime
        finalDownloadRate = bandWidth
        isFinished = true


    }

    private fun startCoroutineTimeout() {
        job.cancel()
        job = Job()
        CoroutineScope(Dispatchers.Main + job).launch {
            delay(timeOutForDownload)
            // isDownloadConnected is set on any chunk and never reset, so this fires only if no
            // byte arrived in the whole run.
            if (!isDownloadConnected) {
                isFinished = true
                isDownloadTimeout = true
            }
        }
    }
}
