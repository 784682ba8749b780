package ralretia.tech.speedtest.test

import android.util.Log
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Retrofit
import ralretia.tech.speedtest.models.APIService
import ralretia.tech.speedtest.models.Api
import ralretia.tech.speedtest.ui.speed.getNearestServer
import ralretia.tech.speedtest.util.Constants

/**
 * Fetches the speed-test server list on its own thread. Each server gets an index in mapKey (its
 * URL) and mapValue (latitude, longitude, name, country, sponsor, host, URL); isFinished marks
 * the end, whether or not the list came.
 */
class GetSpeedTestHostsHandler : Thread() {
    var mapKey: HashMap<Int, String> = HashMap()
    var mapValue: HashMap<Int, List<String>> = HashMap()
    var selfLat = 0.0
    var selfLon = 0.0
    var isFinished = false

    override fun run() {
        try {
            // Runs synchronously on this thread. A null body throws at the next line and ends in
            // the catch.
            val body: ResponseBody? = Retrofit.Builder()
                .baseUrl(SERVERS_URL)
                .build()
                .create(APIService::class.java)
                .getApiSpeedtest()
                .execute()
                .body()
            // The same index i is used as the key in both mapKey and mapValue.
            val list = Gson().fromJson(body!!.string(), Api::class.java)
            list.forEachIndexed { i, server ->
                mapKey[i] = server.url
                mapValue[i] = listOf(
                    server.lat, server.lon, server.name, server.country,
                    server.sponsor, server.host, server.url
                )
            }
            // Published before the nearest-server lookup, so it is set even if that lookup fails.
            Constants.listAddress = list
            // The list gives each server's distance from this device; the nearest one stands for
            // the device's own position and becomes the server the test runs against.
            getNearestServer(list)[0]?.let { url ->
                val nearest = list.first { it.url == url }
                // Positions are strings in the list and are parsed here. A bad number, or no
                // server with that URL, throws into the catch and leaves selfLat, selfLon and
                // urlGet unchanged.
                selfLat = nearest.lat.toDouble()
                selfLon = nearest.lon.toDouble()
                Constants.urlGet = url
            }
        } catch (e: Exception) {
            Log.e("AppDebug", "run: GetSpeedTestHostsHandler ${e.message}")
        }
        // Reached after success and after any Exception, so a caller polling isFinished sees the
        // end either way.
        isFinished = true
    }

    companion object {
        /**
         * The server list service; the system property "speedtest.servers" points it elsewhere.
         */
        val SERVERS_URL: String = System.getProperty("speedtest.servers", "https://www.speedtest.net/api/js/")
    }
}
