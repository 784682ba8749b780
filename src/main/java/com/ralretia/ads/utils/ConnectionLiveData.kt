package com.ralretia.ads.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.lifecycle.LiveData

/**
 * Emits true when a network becomes available and false when one is lost, but only while at least
 * one active observer is attached.
 */
class ConnectionLiveData(context: Context) : LiveData<Boolean>() {

    var context: Context = context
    private var connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onActive() {
        super.onActive()
        // Starts each active period at false, so observers see offline until the callback reports
        // an available network.
        postValue(false)
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        }
        // Kept so that onInactive can unregister this same callback instance later.
        connectivityManagerCallback = networkCallback
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        try {
            cm.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception){}

        try {
            // From API 24 (N) the callback follows the default network; below that it follows any
            // network with internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(networkCallback)
            } else {
                cm.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(), networkCallback
                )
            }
        } catch (_: Exception){
            // Registration failed: assume the device is online
            postValue(true)
        }
    }

    override fun onInactive() {
        super.onInactive()
        try {
            // Pairs with the registration in onActive, and any exception here is swallowed.
            connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
        } catch (_: Exception){}
    }

    /**
     * LiveData calls onInactive only after onActive, so this is assigned before onInactive reads
     * it.
     */
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback
}
