/*
 * Measures round-trip time to a host on a background thread by running the system ping command and
 * reading its output line by line. Reply lines are parsed into millisecond samples in arrRtt.
 * Samples above three times the fastest are dropped, and the rest are averaged into avgRtt while
 * instantRtt steps through them every half second. If the given server yields no samples, the same
 * pass is repeated against a host taken from Constants.urlGet2. isFinished is set as the last step
 * of run, marking when avgRtt is final.
 */
package ralretia.tech.speedtest.test

import android.util.Log

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import ralretia.tech.speedtest.util.Constants

/**
 * The init block copies serverIpAddress and pingTryCount into server and count, which run reads
 * only when it begins, so they must be set before start().
 */
class PingTest(serverIpAddress: String, pingTryCount: Int) : Thread() {
    var server = ""
    var count = 0
    /**
     * The sample currently stepped through while averaging, updated every 500 ms; it stays 0.0
     * when no sample was kept.
     */
    var instantRtt = 0.0
    /**
     * Mean of the kept samples in ms; it stays 0.0 when both attempts give no sample, so 0.0 here
     * means no result rather than zero latency.
     */
    var avgRtt: Double
    /**
     * Holds the raw samples and is then trimmed in place by the outlier filter; both attempts
     * share it, and the fallback runs only while it is empty.
     */
    var arrRtt = ArrayList<Double>()
    var isFinished = false
    var started = false
    var result: HashMap<String, Any?> = HashMap()
    override fun run() {
        var processBuilder: ProcessBuilder
        var process: Process
        var inputStream: InputStream
        var bufferedReader: BufferedReader
        var line = ""
        try {
            processBuilder = ProcessBuilder("ping", "-c $count", server)
            // Merging stderr lets messages such as an unknown host be read from the same stream
            // and caught by the break checks below.
            processBuilder.redirectErrorStream(true)
            process = processBuilder.start()
            inputStream = process.inputStream
            bufferedReader = BufferedReader(
                InputStreamReader(
                    inputStream
                )
            )
            while (bufferedReader.readLine()?.also { line = it } != null) {
                Log.d("AppDebug", "run: $line")
                if (line.contains("icmp_seq")) {
                    // For "64 bytes from h: icmp_seq=1 ttl=57 time=12.3 ms" the second-to-last
                    // token is "time=12.3", which gives 12.3; a line without a time there, such
                    // as a duplicate reply, gives no sample.
                    val rs = line.split(" ".toRegex()).toTypedArray()
                    rs[rs.size - 2].replace("time=", "").toDoubleOrNull()?.let { arrRtt.add(it) }
                }
                // The summary line starting with "rtt " comes after all replies, so reading stops
                // there.
                if (line.startsWith("rtt ")) {
                    break
                }
                // Stops early on failure output so the fallback can run instead of reading
                // further.
                if (line.contains("Unreachable") || line.contains("Unknown") || line.contains("100% packet loss")) {
                    break
                }
            }
            process.waitFor()
            bufferedReader.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (arrRtt.size > 0) {
            // The fastest sample is the baseline for the outlier cut.
            var minRtt = arrRtt[0]
            for (d in arrRtt) {
                if (minRtt > d) minRtt = d
            }
            // drop samples above three times the fastest one
            val duplicate = ArrayList(arrRtt)
            Log.d("AppDebug", "run before: " + arrRtt.size)
            Log.d("AppDebug", "hihi: $arrRtt")
            for (d in duplicate) {
                // With samples 10, 12 and 45 the minimum is 10 and the cut is 30, so 45 is
                // removed; a non-negative minimum is never above its own cut, so at least one
                // sample remains and the division below never divides by zero.
                if (d > 3 * minRtt) arrRtt.remove(d)
            }
            var rtt = 0.0
            // Each kept sample is exposed through instantRtt for 500 ms, so this loop takes about
            // half a second per sample before avgRtt is set.
            for (d in arrRtt) {
                instantRtt = d
                rtt += d
                sleep(500)
            }
            // Continuing the example, (10 + 12) / 2 gives 11.0.
            avgRtt = rtt / arrRtt.size
            Log.d("AppDebug", "run after: " + arrRtt.size)
        } else {
            try {
                val domain = Constants.urlGet2
                    .replace(":8080", "")
                    .replace("http://", "")
                    .replace("/speedtest/", "")
                    .replace("upload.php", "")
                // Repeats the parse, stop and filter steps above against that host.
                processBuilder = ProcessBuilder("ping", "-c $count", domain)
                processBuilder.redirectErrorStream(true)
                process = processBuilder.start()
                inputStream = process.inputStream
                bufferedReader = BufferedReader(
                    InputStreamReader(
                        inputStream
                    )
                )
                while (bufferedReader.readLine()?.also { line = it } != null) {
                    Log.d("AppDebug", "run: $line")
                    if (line.contains("icmp_seq")) {
                        val rs = line.split(" ".toRegex()).toTypedArray()
                        rs[rs.size - 2].replace("time=", "").toDoubleOrNull()?.let { arrRtt.add(it) }
                    }
                    if (line.startsWith("rtt ")) {
                        break
                    }
                    if (line.contains("Unreachable") || line.contains("Unknown") || line.contains("100% packet loss")) {
                        break
                    }
                }
                process.waitFor()
                bufferedReader.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (arrRtt.size > 0) {
                var minRtt = arrRtt[0]
                for (d in arrRtt) {
                    if (minRtt > d) minRtt = d
                }
                val duplicate = ArrayList(arrRtt)
                Log.d("AppDebug", "run before: " + arrRtt.size)
                Log.d("AppDebug", "hihi: $arrRtt")
                for (d in duplicate) {
                    if (d > 3 * minRtt) arrRtt.remove(d)
                }
                var rtt = 0.0
                for (d in arrRtt) {
                    instantRtt = d
                    rtt += d
                    sleep(500)
                }
                avgRtt = rtt / arrRtt.size
                Log.d("AppDebug", "run after: " + arrRtt.size)
            }
        }
        // Reached on every path, so the caller's wait ends even when no reply came.
        isFinished = true
    }

    init {
        avgRtt = 0.0
        this.server = serverIpAddress
        this.count = pingTryCount
    }
}
