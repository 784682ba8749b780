/*
 * Runs the app under Robolectric from launch through the splash, the permission screen and home,
 * driving it through AppDriver and checking which navigation destination it reaches. Each test
 * waits on the destination rather than on fixed times, because the app's threads and delayed posts
 * run while AppDriver idles the main looper. The last test also sets Wi-Fi state in Robolectric's
 * shadows and checks what home shows before it opens the speed test.
 */
package ralretia.tech.speedtest

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import ralretia.tech.speedtest.AppDriver.destination
import ralretia.tech.speedtest.AppDriver.screenshot
import ralretia.tech.speedtest.AppDriver.touch
import ralretia.tech.speedtest.AppDriver.waitUntil
import ralretia.tech.speedtest.util.PrefUtil
import java.net.InetAddress

/**
 * The start: splash, the permission screen on first open, else home. Each screen reached is also
 * written to target/screens/ (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /**
     * Statics such as Constants.PREMIUM outlive a test, so they are put back after every test.
     */
    @After
    fun tearDown() = AppDriver.reset()

    @Test
    fun firstOpenShowsThePermissionScreenAndNoGoesHome() {
        PrefUtil.setFirstOpen(RuntimeEnvironment.getApplication(), true)
        // Built step by step without visible(), so the splash can be captured before the window is
        // shown; screenshot lays out the views itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        val activity = controller.get()
        // the splash passes at once where billing answered in an earlier test of the same run
        if (destination(activity) == "splashFragment") screenshot(activity, "1-splash")
        // Making the window visible lets layout, drawing and later touches reach the views.
        controller.visible()
        // no ad comes (the stand-in answers no fill): the splash still goes on
        waitUntil(what = "permission screen") { destination(activity) == "permissionFragment" }
        AppDriver.idle(500)
        screenshot(activity, "2-permission")

        // tvNo acts on touch events, so touch is used rather than performClick.
        touch(activity.findViewById(R.id.tvNo))
        waitUntil(what = "home") { destination(activity) == "mainFragment" }
        AppDriver.idle(500)
        screenshot(activity, "3-home")
    }

    @Test
    fun turnOnAsksForLocationAndGoesHome() {
        val activity = AppDriver.launch(firstOpen = true).get()
        waitUntil(what = "permission screen") { destination(activity) == "permissionFragment" }

        touch(activity.findViewById(R.id.tvTurnOn))
        // Checks that fine location was among the permissions asked for, grants them in the
        // shadow, and hands the activity a result with each one granted.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(activity).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        waitUntil(what = "home") { destination(activity) == "mainFragment" }
    }

    @Test
    fun thePolicyTextOpensTheBrowser() {
        val activity = AppDriver.launch(firstOpen = true).get()
        waitUntil(what = "permission screen") { destination(activity) == "permissionFragment" }

        // tv5 acts on a plain click. The browser intent is read back from the shadow instead of
        // starting anything.
        activity.findViewById<TextView>(R.id.tv5).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString().startsWith("https://"))
    }

    @Test
    fun aLaterStartGoesStraightHome() {
        val activity = AppDriver.launch(firstOpen = false).get()
        var sawPermission = false
        // Each poll notes whether the permission screen was the destination on the way home.
        waitUntil(what = "home") {
            sawPermission = sawPermission || destination(activity) == "permissionFragment"
            destination(activity) == "mainFragment"
        }
        assertTrue(!sawPermission)
    }

    @Test
    fun homeShowsTheConnectionAndTheScannedWifiAndOpensTheSpeedTest() {
        // With the local server up, the external IP shown is expected to be 127.0.0.1.
        AppDriver.startServers()
        val app = RuntimeEnvironment.getApplication()
        // Granted before launch so that home can read the Wi-Fi name and scan results without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the active network as Wi-Fi, so home treats the connection as Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("HomeWifi")
            shadowOf(it).setInetAddress(InetAddress.getByName("192.168.1.23"))
        })
        // Two scan results, so the list is expected to end up with two items.
        shadowOf(wifi).setScanResults(listOf(scanResult("Cafe", "[ESS]"), scanResult("Office", "[WPA2-PSK-CCMP][ESS]")))

        val activity = AppDriver.launchToHome()
        // Tells the app that new scan results are ready, as the system would after a scan.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        waitUntil(what = "external IP") {
            activity.findViewById<TextView>(R.id.tvExternalIP).text.contains("127.0.0.1")
        }
        assertEquals("HomeWifi", activity.findViewById<TextView>(R.id.tvNetworkName).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvInternalIP).text.contains("192.168.1.23"))
        val list = activity.findViewById<RecyclerView>(R.id.rvWifi)
        waitUntil(what = "wifi list") { list.adapter?.itemCount == 2 }
        screenshot(activity, "4-home-network")

        activity.findViewById<TextView>(R.id.btnSpeedTest).performClick()
        waitUntil(what = "speed test") { destination(activity) == "speedTestFragment" }
        // A created view shows the speed-test fragment was actually built, not only navigated to.
        assertNotEquals(null, AppDriver.current(activity)?.view)
    }

    private fun scanResult(ssid: String, capabilities: String) = ScanResult().apply {
        // SSID is a deprecated public field. capabilities holds the raw security string: open for
        // Cafe and WPA2 for Office.
        @Suppress("DEPRECATION")
        SSID = ssid
        this.capabilities = capabilities
    }
}
