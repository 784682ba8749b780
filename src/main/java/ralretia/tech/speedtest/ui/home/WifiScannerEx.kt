/*
 * Finds nearby Wi-Fi networks and feeds them to the fragment's list. initWifiScanner registers a
 * receiver for scan-result broadcasts and starts a scan. Each broadcast rebuilds the list and
 * hands it to the view model, and MainFragment passes its listWifi to the adapter that
 * initRecyclerView creates.
 */
package ralretia.tech.speedtest.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.WifiAdapter
import ralretia.tech.speedtest.models.MyNetwork
import ralretia.tech.speedtest.util.WrapContentLinearLayoutManager

fun MainFragment.initWifiScanner() {
    val wifiManager =
        requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    wifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts are ignored unless isSafe() holds and location is still granted, since
            // scan results need it.
            if (isSafe() && validatePermission(false)) {
                try {
                    val wifiScanList = wifiManager.scanResults
                    val networks = ArrayList<MyNetwork>()
                    for (scanResult in wifiScanList) {
                        // Hidden networks with an empty SSID are skipped, and so is the network
                        // already shown as current; a network seen on several access points or
                        // bands is listed once.
                        if (scanResult.SSID != ""
                            && scanResult.SSID != viewModel.currentNetwork.value?.host
                            && networks.none { it.host == scanResult.SSID }
                        ) {
                            networks.add(
                                MyNetwork(
                                    scanResult.SSID,
                                    isNetworkOpen(scanResult)
                                )
                            )
                        }
                    }
                    // Each broadcast replaces the whole list.
                    viewModel.setListWifi(networks)
                } catch (_: Exception) { }
            }
        }
    }

    val intentFilter = IntentFilter()
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
    context?.registerReceiver(wifiScanReceiver, intentFilter)
    // A false result is only logged; the receiver stays registered for later broadcasts.
    val success = wifiManager.startScan()
    if (!success) {
        Log.d(TAG, "initWifiScanner: scan failed")
    } else {
        Log.d(TAG, "initWifiScanner: scan success")
    }
}

/**
 * A network counts as open when its capabilities contain none of the four markers:
 * "[WPA2-PSK-CCMP][ESS]" holds PSK and gives false, while "[ESS]" gives true; the search order
 * does not change the result.
 */
private fun isNetworkOpen(scanResult: ScanResult): Boolean {
    val securityModes = arrayOf("WEP", "PSK", "EAP", "SAE")
    for (i in securityModes.indices.reversed()) {
        if (scanResult.capabilities.contains(securityModes[i])) {
            return false
        }
    }
    return true
}

fun MainFragment.initRecyclerView() {
    // Needs the view to exist, so it runs from onViewCreated.
    val rvWifi = view!!.findViewById<RecyclerView>(R.id.rvWifi)

    rvWifi.layoutManager = WrapContentLinearLayoutManager(rvWifi.context)
    wifiAdapter = WifiAdapter()
    rvWifi.adapter = wifiAdapter
}
