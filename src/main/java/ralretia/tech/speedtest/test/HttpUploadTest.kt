package ralretia.tech.speedtest.test

import android.util.Log
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlin.random.Random

/**
 * Posts random bytes to the upload URL for up to timeout seconds and measures the rate, as
 * HttpDownloadTest does for downloads. Results are read from the public fields; isFinished marks
 * the end.
 */
class HttpUploadTest(var fileURL: String) : Thread() {

    var instantUploadRate = 0.0
    var uploadedByte = 0
    var uploadElapsedTime = 0.0
    var startTime: Long = 0
    var timeout = 4
    var isFinished = false
    private var finalUploadRate = 0.0

    val finalUploadRates: Double
        get() = round(finalUploadRate, 2)

    private fun round(value: Double, places: Int): Double {
        // NaN or infinity, e.g. with no elapsed time, cannot become a BigDecimal: the rate is 0.
        return try {
            BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    override fun run() {
        // One 150 KiB buffer (153,600 bytes) is posted again and again.
        val buffer = Random.nextBytes(150 * 1024)
        uploadedByte = 0
        startTime = System.currentTimeMillis()
        loop@ while (true) {
            try {
                val conn = URL(fileURL).openConnection() as HttpURLConnection
                // Only connecting is limited. timeout is in seconds, so 4 gives 4000 ms.
                conn.connectTimeout = timeout * 1000
                conn.doOutput = true
                conn.requestMethod = "POST"
                // A fixed length streams the body instead of buffering it all, so the counters
                // below follow the actual writes.
                conn.setFixedLengthStreamingMode(buffer.size)
                conn.outputStream.use { out ->
                    var offset = 0
                    while (offset < buffer.size) {
                        // Chunks of 10,240 bytes, 15 per POST, each updating the live rate.
                        val length = minOf(10240, buffer.size - offset)
                        out.write(buffer, offset, length)
                        offset += length
                        uploadedByte += length
                        // Example: 307,200 bytes after 0.5 s gives 2.4576 Mbit / 0.5 = 4.92
                        // Mbit/s. At 0 s the division gives infinity, which round turns into 0.
                        uploadElapsedTime = (System.currentTimeMillis() - startTime) / 1000.0
                        // Megabits per second, as for downloads.
                        instantUploadRate = round(uploadedByte * 8.0 / 1000000 / uploadElapsedTime, 2)
                    }
                }
                // Reading the response code completes the request before the next POST starts.
                conn.responseCode
                conn.disconnect()
                // Checked only after a whole POST, so a run can overrun timeout by up to one
                // upload.
                if (uploadElapsedTime >= timeout) break@loop
            } catch (e: SocketTimeoutException) {
                // Only the first run restarts; the retry is started with the flag turned off.
                if (shouldRestartIfTimeOut) connectionUploadTimeout = true
                break@loop
            } catch (e: Exception) {
                Log.e("AppDebug", "run: HttpUploadTest ${e.message}")
                break@loop
            }
        }
        uploadElapsedTime = (System.currentTimeMillis() - startTime) / 1000.0
        // The average over the whole run, including the connection setup between POSTs.
        finalUploadRate = uploadedByte * 8.0 / 1E06 / uploadElapsedTime
        isFinished = true
    }

    companion object {
        /**
         * Static, so both flags carry over from one instance to the next.
         */
        var connectionUploadTimeout = false
        var shouldRestartIfTimeOut = true
    }
}
