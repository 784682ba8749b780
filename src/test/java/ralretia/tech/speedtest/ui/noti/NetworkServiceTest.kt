/*
 * Runs NetworkService under Robolectric and checks the ongoing notification it draws for Wi-Fi,
 * cellular and no connection. Each test first shapes the connectivity, Wi-Fi and telephony
 * shadows, then starts the service, then lets AppDriver run the posted work. It then inflates the
 * notification's content view and reads the host line, the signal line, a text colour and the
 * visibility of the connected-to label. The network callback the service registers is called by
 * hand to step through changes. Shadows and the shadow's static signal level are shared state, so
 * tearDown puts them back.
 */
package ralretia.tech.speedtest.ui.noti

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWifiManager
import ralretia.tech.speedtest.AppDriver
import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import java.net.NetworkInterface
import kotlin.concurrent.thread

/** What the ongoing notification tells for each kind of connection, and how it follows changes. */
@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    /**
     * JUnit builds a new instance for each test, so these are read once per test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @After
    fun tearDown() {
        AppDriver.reset()
        // The Wi-Fi tests use 1f for a good signal, so resetting to 1f leaves the default good.
        ShadowWifiManager.setSignalLevelInPercent(1f) // a static of the shadow, kept between tests
    }

    /** Leaves only the network of [transport] with that transport (the other one gets none). */
    private fun only(transport: Int) = connectivity.allNetworks.forEach { network ->
        val keep = connectivity.getNetworkCapabilities(network)!!.hasTransport(transport)
        // A fresh capabilities object has no transports, so only the networks that already had
        // [transport] get it back. The `!!` above needs every network to have capabilities.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            if (keep) shadowOf(it).addTransportType(transport)
        })
    }

    /** A Wi-Fi connection; Robolectric maps every RSSI to the level [percent] of the top level. */
    private fun wifi(ssid: String, percent: Float) {
        // Only the SSID is set, and the other Wi-Fi info fields keep their defaults.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID(ssid)
        })
        ShadowWifiManager.setSignalLevelInPercent(percent)
    }

    /**
     * create, then startCommand with flags 0 and startId 1, then idle so the notification is
     * posted before any check. It returns the controller so a test can start the service again.
     */
    private fun start() = Robolectric.buildService(NetworkService::class.java).create().startCommand(0, 1).also { AppDriver.idle() }

    /** Checks the ongoing notification as drawn; [colored] is the line that carries [color]. */
    private fun assertShown(host: String, signal: String, color: Int, colored: Int = R.id.tvSignal, connectedTo: Int = View.VISIBLE): View {
        // The notification is looked up by id 164. Applying the RemoteViews into a FrameLayout
        // parent builds real views, so the text and colours are read as shown.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(164)
        val view = notification.contentView.apply(app, FrameLayout(app))
        assertEquals(host, view.findViewById<TextView>(R.id.tvHost).text.toString())
        assertEquals(signal, view.findViewById<TextView>(R.id.tvSignal).text.toString())
        // Resolved colour ints are compared, so the test checks the colour value and not the
        // resource id.
        assertEquals(ContextCompat.getColor(app, color), view.findViewById<TextView>(colored).currentTextColor)
        assertEquals(connectedTo, view.findViewById<View>(R.id.connectedTo).visibility)
        return view
    }

    @Test
    fun wifiShowsTheNameAndSignalAndFollowsChangesAndLoss() {
        only(NetworkCapabilities.TRANSPORT_WIFI)
        wifi("HomeWifi", 1f)
        start()
        // A level of 1f gives the "good" text in the goodNoti colour.
        val shown = assertShown("HomeWifi", app.getString(R.string.good), R.color.goodNoti)
        shown.findViewById<View>(R.id.btnTest).performClick()
        // The Test button inside the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel(app.getString(R.string.channel_id))
        assertEquals(app.getString(R.string.channel_name), channel.name)

        // single() also fails the test unless the service registered exactly one callback.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        wifi("Office", 0.5f)
        // The callback is called directly, as the system would call it, after the Wi-Fi info is
        // changed to half level.
        callback.onAvailable(connectivity.activeNetwork!!)
        AppDriver.idle()
        assertShown("Office", app.getString(R.string.average), R.color.averageNoti)
        // A change of network also posts a second notification with id 2111, whose text and tap
        // target are checked here.
        val alert = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2111)
        assertEquals(app.getString(R.string.connection_changed), alert.extras.getString("android.text"))
        assertEquals(MainActivity::class.java.name, shadowOf(alert.contentIntent).savedIntent.component?.className)

        callback.onLost(connectivity.activeNetwork!!)
        AppDriver.idle()
        // After loss the host line shows not_connected and takes the weakNoti colour, the signal
        // text is empty and connectedTo is GONE.
        assertShown(app.getString(R.string.not_connected_any_network), "", R.color.weakNoti, R.id.tvHost, View.GONE)
    }

    @Test
    fun aSecondStartReplacesTheRefreshLoop() {
        only(NetworkCapabilities.TRANSPORT_WIFI)
        wifi("HomeWifi", 1f)
        val service = start()
        // the replaced loop would spin on the main thread: a watchdog ends it and tells
        var spun = false
        // This thread sleeps 10 s. If it is not interrupted first, it records the spin and cancels
        // the service's job so idle() can return.
        val watchdog = thread {
            try {
                Thread.sleep(10_000)
                spun = true
                service.get().job.cancel()
            } catch (_: InterruptedException) {
            }
        }
        // A second start with startId 2 on the same service instance.
        service.startCommand(0, 2)
        AppDriver.idle()
        watchdog.interrupt()
        // join makes the watchdog's write to spun visible before it is read.
        watchdog.join()
        assertFalse(spun)
        assertShown("HomeWifi", app.getString(R.string.good), R.color.goodNoti)
    }

    @Test
    fun cellularNeedsLocationThenShowsTheOperatorAndTheCellSignal() {
        // Only the cellular network keeps a transport.
        only(NetworkCapabilities.TRANSPORT_CELLULAR)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkOperatorName("Carrier")
        // One LTE cell whose RSRP is -100.
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder()
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()).build()))
        start()
        // without location the placeholder stays
        assertShown("Loading...", app.getString(R.string.good), R.color.goodNoti)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Started again now that coarse location is granted, so the cell info can be read.
        start()
        // the operator name is given when the machine has any address besides loopback
        val online = NetworkInterface.getNetworkInterfaces().toList()
            .any { iface -> iface.inetAddresses.toList().any { !it.isLoopbackAddress } }
        // The expected host depends on the network interfaces of the machine running the test.
        val host = if (online) "Carrier" else app.getString(R.string.unknown_host)
        // With the cell at RSRP -100, the signal line reads average in the averageNoti colour.
        assertShown(host, app.getString(R.string.average), R.color.averageNoti)
    }
}
