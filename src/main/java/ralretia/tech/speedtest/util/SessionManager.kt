/*
 * Reports whether the device has a connected active network, through two companion overloads, one
 * taking an Activity and one taking a Context. Both ask ConnectivityManager for its active network
 * info. Both return false instead of throwing when that info is missing.
 */
package ralretia.tech.speedtest.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

class SessionManager(private val application: Application) {

    companion object {
        fun isConnectedToTheInternet(activity: Activity?): Boolean {
            try {
                // A null activity makes this cast throw, and the catch below turns that into
                // false.
                val connectivityManager =
                    activity?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // With no active network the info is null, so !! throws and the catch returns
                // false.
                return activeNetworkInfo!!.isConnected
            } catch (e: Exception) {
                Log.d("AppDebug", "SessionManager, isConnectedToInternet: " + e.message)
                return false
            }
        }

        fun isConnectedToTheInternet(context: Context?): Boolean {
            // A null context returns false here, before the lookup.
            if (context == null) return false
            val connectivityManager =
                context.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager
            try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // A missing active network is handled as in the Activity overload: !! throws and
                // the catch returns false.
                return activeNetworkInfo!!.isConnected
            } catch (e: Exception) {
                Log.d("AppDebug", "SessionManager, isConnectedToInternet: " + e.message)
                return false
            }
        }
    }
}
