/*
 * Turns network connectivity into LiveData: it posts true when a network becomes available and
 * false when one is lost. It listens only while there are active observers. Until the first
 * callback fires, no value is set.
 */
package ralretia.tech.speedtest.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import ralretia.tech.speedtest.ui.result.result_detail.TAG

class ConnectionLiveData(
    val context: Context
) : LiveData<Boolean>() {
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback

    /**
     * The field is used by onInactive; onActive looks up its own local copy.
     */
    private var connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onActive() {
        super.onActive()
        // A new callback is made on each activation and stored, so onInactive unregisters the same
        // object.
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // postValue is used because network callbacks arrive off the main thread, where
                // setValue would throw.
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        }
        connectivityManagerCallback = networkCallback

        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            Log.d(TAG, "onStartCommand: cancelled callback")
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "onStartCommand: networkCallback is unregister")
        }

        // From N on, this follows the system default network. Below N, it watches every network
        // with internet capability, so losing any one of them posts false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }else{
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
                .also {
                    connectivityManager.registerNetworkCallback(
                        it, networkCallback
                    )
                }
        }
    }

    /**
     * Unregistering when the last observer leaves stops callbacks from posting while nobody is
     * observing.
     */
    override fun onInactive() {
        super.onInactive()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
        }
    }
}
