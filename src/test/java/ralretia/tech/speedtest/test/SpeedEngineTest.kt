package ralretia.tech.speedtest.test

import android.app.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.util.Constants
import java.io.File

/**
 * The measuring engine: ping (the system `ping`; src/test/bin/ping, first on the tests' PATH, prints a
 * file host's text as its output), download and upload against the local stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedEngineTest {
    /**
     * Saved so tearDown can restore it after the second-server test changes it.
     */
    private val urlGet2 = Constants.urlGet2

    @After
    fun tearDown() {
        Constants.urlGet2 = urlGet2
        AppDriver.reset()
    }

    /** A host whose ping replies are the given times (ms), then the summary line. */
    private fun pingHost(vararg times: String, after: String = "") = File.createTempFile("ping", ".txt").apply {
        deleteOnExit()
        // Each reply line looks like ping output. Lines after the summary line follow it, to show
        // that reading ends there.
        writeText(times.mapIndexed { i, t -> "64 bytes from 10.0.0.1: icmp_seq=${i + 1} ttl=57 time=$t ms\n" }
            .joinToString("") + "rtt min/avg/max/mdev = 0/0/0/0 ms\n" + after)
    }

    /**
     * join is bounded at 10 000 ms; a hung thread shows up as isFinished being false, not as a
     * blocked run.
     */
    private fun ping(host: String) = PingTest(host, 4).apply { start(); join(10_000) }

    @Test
    fun pingAveragesTheRepliesUpToTheSummaryLeavingOutThoseAboveThreeTimesTheFastest() {
        // 35 > 3 x 10 is dropped, 29 is kept; the reply after the summary line is not read
        val pt = ping(pingHost("10.0", "35.0", "12.0", "29.0",
            after = "64 bytes from 10.0.0.1: icmp_seq=5 ttl=57 time=1.0 ms\n").path)

        assertTrue(pt.isFinished)
        assertEquals(listOf(10.0, 12.0, 29.0), pt.arrRtt)
        // (10 + 12 + 29) / 3 = 17.
        assertEquals(17.0, pt.avgRtt, 1e-9)
    }

    @Test
    fun aHostWithoutRepliesIsPingedAgainOnTheSecondServer() {
        val silent = File.createTempFile("ping", ".txt").apply {
            deleteOnExit()
            writeText("4 packets transmitted, 0 received, 100% packet loss, time 3000ms\n")
        }
        // The second server's host is taken from urlGet2; here it is the file path. The replies 20
        // and 30 average to 25.
        Constants.urlGet2 = "http://" + pingHost("20.0", "30.0").path + ":8080/speedtest/upload.php"

        assertEquals(25.0, ping(silent.path).avgRtt, 1e-9)
    }

    @Test
    fun downloadAndUploadRatesAreMegabitsPerSecondOfTheBytesMovedOverTheTimeTaken() {
        AppDriver.startServers()
        // Never created; it is only handed over as a context.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val dt = HttpDownloadTest("http://127.0.0.1/speedtest/", activity).apply { start(); join(30_000) }
        assertTrue(dt.isFinished && dt.downloadedByte > 0)
        // Megabits per second: for example, 12 500 000 bytes in 2 s gives 12 500 000 × 8 / 1e6 / 2
        // = 50.
        assertEquals(dt.downloadedByte * 8.0 / 1e6 / dt.downloadElapsedTime, dt.finalDownloadRate, 1e-9)

        val ult = HttpUploadTest("http://127.0.0.1/speedtest/upload.php").apply { start(); join(30_000) }
        assertTrue(ult.isFinished && ult.uploadedByte > 0)
        // Allows up to 0.005 of difference here, unlike the 1e-9 for download.
        assertEquals(ult.uploadedByte * 8.0 / 1e6 / ult.uploadElapsedTime, ult.finalUploadRates, 0.005)
    }
}
