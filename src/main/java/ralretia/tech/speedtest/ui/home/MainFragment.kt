/*
 * Shows the home screen: the current connection, nearby Wi-Fi networks and a button into the speed
 * test. On view creation it sets up the list and observes the view model. It also re-reads the
 * connection on each connectivity change through refreshNetwork and the extension functions beside
 * it. Wi-Fi scanning starts once fine location is granted, either at once or from the permission
 * result. The scan receiver is unregistered when the view is destroyed.
 */
package ralretia.tech.speedtest.ui.home

import android.Manifest
import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.ralretia.ads.utils.ConnectionLiveData
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.WifiAdapter
import ralretia.tech.speedtest.ui.BaseFragment
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.setPreventDoubleClick
import ralretia.tech.speedtest.util.show

const val TAG = "AppDebug"
const val REQUEST_PERMISSION_MAIN = 164

/**
 * Home: the current connection, the scanned Wi-Fi networks and the way into the speed test.
 */
class MainFragment : BaseFragment(R.layout.fragment_main) {
    /**
     * Written by checkConnectionType and read right after in refreshNetwork.
     */
    var connectionType: Int = Constants.NO_INTERNET
    /**
     * Set while a scan receiver is registered; cleared in onDestroyView so it is never
     * unregistered twice.
     */
    var wifiScanReceiver: BroadcastReceiver? = null
    /**
     * Created by initRecyclerView, which must run before subscribeObserver because the list
     * observer uses it.
     */
    lateinit var wifiAdapter: WifiAdapter

    override fun onFragmentBackPressed() {
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        subscribeObserver()
        // Every change of connectivity re-reads the current network.
        ConnectionLiveData(requireContext()).observe(viewLifecycleOwner) { refreshNetwork() }
        // Passing true asks for the permission when it is missing; a later grant starts the
        // scanner from onRequestPermissionsResult.
        if (validatePermission(true)) initWifiScanner()
        if (!Constants.PREMIUM) {
            val adView = LayoutInflater.from(context).inflate(R.layout.layout_speedtest_large, null)
            showAdsNative("Home", view.findViewById(R.id.layout_ad), adView)
        } else view.findViewById<View>(R.id.layout_ad).show(false)
        view.findViewById<View>(R.id.btnSpeedTest).setPreventDoubleClick(300) {
            // Guards against a tap after leaving this destination, where navigating by this action
            // would throw.
            if (findNavController().currentDestination?.id == R.id.mainFragment)
                findNavController().navigate(R.id.action_mainFragment_to_speedTestFragment)
        }
    }

    private fun refreshNetwork() {
        checkConnectionType()
        when (connectionType) {
            Constants.WIFI -> getWifiIpAddress()
            Constants.MOBILE -> getMobileIpAddress()
            else -> viewModel.setCurrentNetwork(null)
        }
    }

    private fun subscribeObserver() {
        // A null network shows the connect prompt, empty IP fields and the mobile icon, since only
        // a Wi-Fi type picks the Wi-Fi icon.
        viewModel.currentNetwork.observe(viewLifecycleOwner) { network ->
            val view = requireView()
            view.findViewById<TextView>(R.id.tvNetworkName).text =
                network?.host ?: getString(R.string.please_connect_to_the_internet_to_use_nthis_feature)
            view.findViewById<TextView>(R.id.tvInternalIP).text =
                getString(R.string.InternalIP) + ":  " + (network?.ip ?: "")
            view.findViewById<TextView>(R.id.tvExternalIP).text =
                getString(R.string.ExternalIP) + ":  " + (network?.externalIp ?: "")
            view.findViewById<ImageView>(R.id.ivNetworkType).setImageResource(
                if (network?.type == Constants.WIFI) R.drawable.ic_wifi else R.drawable.ic_mobile
            )
        }
        viewModel.listWifi.observe(viewLifecycleOwner) { wifiAdapter.submitList(it) }
    }

    /**
     * True when location may be read (Wi-Fi scan results need it); asks for it when told to.
     */
    fun validatePermission(request: Boolean): Boolean {
        val granted = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted && request) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_PERMISSION_MAIN)
        }
        // Returns the state before any dialog, so a fresh request reports false here.
        return granted
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Re-checks the actual permission instead of reading grantResults.
        if (requestCode == REQUEST_PERMISSION_MAIN && validatePermission(false)) initWifiScanner()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        wifiScanReceiver?.let { requireContext().unregisterReceiver(it) }
        wifiScanReceiver = null
    }
}
