/*
 * Produces the host label for cellular networks. It returns the carrier name when the device has
 * any non-loopback address, and the unknown-host string otherwise or when no TelephonyManager is
 * available.
 */
package ralretia.tech.speedtest.ui.noti

import android.content.Context
import android.telephony.TelephonyManager

import java.net.NetworkInterface

import ralretia.tech.speedtest.R

fun NetworkService.getMobileHost(): String {
    var ipAddress = ""
    val interfaces = NetworkInterface.getNetworkInterfaces()
    while (interfaces.hasMoreElements()) {
        val iface = interfaces.nextElement()
        val addresses = iface.inetAddresses
        while (addresses.hasMoreElements()) {
            val addr = addresses.nextElement()
            if (!addr.isLoopbackAddress) {
                // Only whether some non-loopback address exists matters here. The value kept is
                // simply the last one seen.
                ipAddress = addr.hostAddress.toString()
            }
        }
    }

    if (ipAddress != "") {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return tm?.networkOperatorName ?: getString(R.string.unknown_host)
    }
    return getString(R.string.unknown_host)
}
