/*
 * Works out the device's current connection and publishes it to the fragment's view model.
 * checkConnectionType sets connectionType from the transports of the known networks. The Wi-Fi or
 * mobile reader then collects a display name and a local IP and hands them to
 * updateCurrentNetwork. That publishes the network on the main thread twice, first without and
 * then with the external IP fetched from the API. It does nothing when the same IP already has an
 * external IP.
 */
package ralretia.tech.speedtest.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.util.Log
import java.net.InetAddress
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.api.ApiClient
import ralretia.tech.speedtest.models.MyNetwork
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.SessionManager

fun MainFragment.checkConnectionType() {
    try {
        val connectivityManager =
            (this.requireContext().applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager)
        val networks = connectivityManager.allNetworks
        // Later networks overwrite earlier ones, so the last network with a cellular or Wi-Fi
        // transport decides; networks with neither transport leave the previous value in place.
        for (network in networks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities?.let {
                when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        this.connectionType = Constants.MOBILE
                    }

                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        this.connectionType = Constants.WIFI
                    }
                }
            }
        }
        // Runs after the loop so that a lack of internet overrides any transport found above.
        if (!SessionManager.isConnectedToTheInternet(this.lifecycleActivity)) {
            this.connectionType = Constants.NO_INTERNET
        }
    } catch (e: Exception) {
        Log.e(TAG, "checkConnectionType: ${e.message}")
    }
}

fun MainFragment.getWifiIpAddress() {
    val wifiManager =
        this.requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiManager.connectionInfo
    val ssid = wifiInfo.ssid
    val ipAddressInt = wifiManager.connectionInfo.ipAddress
    val byteArray = ByteArray(4)
    // The int holds the lowest address byte first: 0x0101A8C0 gives the bytes C0, A8, 01, 01,
    // which read as 192.168.1.1.
    byteArray[0] = (ipAddressInt and 0xff).toByte()
    byteArray[1] = (ipAddressInt shr 8 and 0xff).toByte()
    byteArray[2] = (ipAddressInt shr 16 and 0xff).toByte()
    byteArray[3] = (ipAddressInt shr 24 and 0xff).toByte()
    val inetAddress = InetAddress.getByAddress(byteArray)
    val ip = inetAddress.hostAddress
    updateCurrentNetwork(ssid, ip, Constants.WIFI)
}

fun MainFragment.getMobileIpAddress() {
    var ipAddress = ""
    val en = NetworkInterface.getNetworkInterfaces()
    while (en.hasMoreElements()) {
        val netInterface = en.nextElement()
        val addressList = netInterface.inetAddresses
        while (addressList.hasMoreElements()) {
            val netAddress = addressList.nextElement()
            // Keeps the last non-loopback address over all interfaces, which may be an IPv6
            // address; when none is found, nothing is published.
            if (!netAddress.isLoopbackAddress) {
                ipAddress = netAddress.hostAddress.toString()
            }
        }
    }
    if (ipAddress != "") {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE)
            as TelephonyManager?
        val carrierName = telephonyManager?.networkOperatorName ?: getString(R.string.unknown_host)
        updateCurrentNetwork(carrierName, ipAddress, Constants.MOBILE)
    }
}

fun MainFragment.updateCurrentNetwork(host: String, ip: String, type: Int) {
    // Only a failure whose message mentions an unresolvable host clears the network; other
    // failures leave the first publish in place.
    val handler = CoroutineExceptionHandler { _, throwable ->
        if (throwable.message?.contains("Unable to resolve host") == true) {
            this.viewModel.setCurrentNetwork(null)
        }
    }
    CoroutineScope(Dispatchers.Main).launch(handler) {
        // Skip when this ip is already the current network
        if (checkNetworkCached(ip)) return@launch
        val currentNetwork = MyNetwork(host.replace("\"", ""), ip, null, type)

        // Published before the lookup so the name and local IP show at once; the same object is
        // set again below once externalIp is filled in.
        this@updateCurrentNetwork.viewModel.setCurrentNetwork(currentNetwork)
        currentNetwork.externalIp = getExternalIp()
        this@updateCurrentNetwork.viewModel.setCurrentNetwork(currentNetwork)
    }
}

private suspend fun getExternalIp(): String? {
    val apiService = ApiClient.apiService
    // Lookup errors are thrown from here to the launch's handler; a null externalIp in the reply
    // leaves the external IP unset, so checkNetworkCached lets a later call try again.
    val response = apiService.getExternalIP("json")
    return response.externalIp
}

private fun MainFragment.checkNetworkCached(ip: String): Boolean {
    // True when the current network already has this IP and its external IP, and false while no
    // network is set, so a failed external IP lookup is tried again.
    return this.viewModel.currentNetwork.value?.let { it.ip == ip && it.externalIp != null } == true
}
