/*
 * Keeps a foreground service running that shows an ongoing notification with the current network's
 * name and a good, average or weak signal label. onStartCommand shows a placeholder, starts a
 * coroutine loop that re-reads the network every fifteen minutes, and registers a connectivity
 * callback. The callback and the loop both go through toggleNotification, which checks each
 * network's transport and hands off to the cellular or Wi-Fi reader. Each reader maps a raw signal
 * reading to a label and passes it to createNotification, which posts under one fixed foreground
 * id, so each call replaces the last. When a network appears while the activity flag in Constants
 * is false, a sound plays and a separate dismissable alert is posted on a second channel.
 */
package ralretia.tech.speedtest.ui.noti

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Vibrator
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ralretia.tech.speedtest.MainActivity
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.SessionManager

class NetworkService : Service() {

    /**
     * Parent of the current refresh loop. startRefresh cancels and replaces it, and onDestroy
     * cancels it, so a new loop never runs beside an older one started through this field.
     */
    var job = Job()

    /**
     * Kept so the next alert and onDestroy can release the previous player.
     */
    var mediaPlayer: MediaPlayer? = null
    var vibrator: Vibrator? = null
    /**
     * Assigned in onCreate, before onStartCommand registers it and onDestroy unregisters it.
     */
    lateinit var networkCallback: ConnectivityManager.NetworkCallback

    override fun onCreate() {
        super.onCreate()

        // onAvailable refreshes the ongoing notification for each new network. onLost shows the
        // not-connected state at once, without re-checking the other networks.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                toggleNotification()
                // The sound and the alert come only while the activity flag is false. Otherwise
                // only the ongoing notification is refreshed.
                if (!Constants.IS_ACTIVITY_ACTIVE) {
                    try {
                        val notification = Uri.parse(
                            "android.resource://${baseContext.packageName}/raw/" +
                                    "rada1"
                        )
                        // Playback failures are swallowed so the alert notification below is still
                        // sent. The previous alert's player is released first.
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer().apply {
                            setAudioStreamType(AudioManager.STREAM_MUSIC)
                            setDataSource(this@NetworkService, notification)
                            prepare()
                            start()
                        }
                    } catch (e: Exception) {
                    }
                    // This is posted after the sound attempt, whether or not playback succeeded.
                    sendNotification(
                        getString(R.string.connection_changed),
                        "SpeedTest by Examplesoft"
                    )
                }
            }

            override fun onLost(network: Network) {
                Log.d("AppDebug", "onLost: disconnected")
                // A null host makes createNotification replace the texts with the not-connected
                // message.
                var signal = getString(R.string.weak)
                createNotification(null, signal)
            }
        }
    }

    /**
     * Cancelling the old Job before creating a new one keeps repeated onStartCommand calls from
     * stacking refresh loops.
     */
    private fun startRefresh() {
        job.cancel()
        job = Job()
        // Runs on the main dispatcher. delay suspends the coroutine between refreshes without
        // blocking that thread.
        CoroutineScope(Dispatchers.Main + job).launch {
            while (isActive) {
                try {
                    toggleNotification()
                    // 900000 ms is 15 minutes; cancellation surfaces here as an exception, which
                    // is logged, and the loop then ends because its own coroutine is no longer
                    // active (the field job may already be the next loop's).
                    delay(900000L) // 15m
                } catch (e: Exception) {
                    Log.e("AppDebug", "startRefresh: $e")
                }
            }
        }
    }

    /**
     * With no internet, this goes straight to the not-connected state. Otherwise it inspects every
     * known network.
     */
    private fun toggleNotification() {
        if (!SessionManager.isConnectedToTheInternet(this)) {
            val signal = getString(R.string.weak)
            createNotification(null, signal)
            return
        }

        val connectivityManager =
            applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworks
        // Each cellular or Wi-Fi network triggers its own notification, and all of them use the
        // same foreground id. When both kinds are present, the one iterated last stays visible. A
        // network with both transports counts as cellular because that branch is tested first.
        networks.forEach { network ->
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            networkCapabilities?.let {
                when {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        sendCellularNotification()
                    }
                    it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        sendWifiNotification()
                    }
                }
            }
        }
    }

    /**
     * Reads the dBm of the first entry in the cell info list and maps it to a label.
     */
    private fun sendCellularNotification() {
        val telephonyManager =
            getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Stays 0 when the cell type is not one of the four handled or when reading fails. Because
        // 0 is above -93, that case is labelled good.
        var dbm = 0
        try {
            // Without coarse location permission, the method returns before posting anything, so
            // the previous notification stays in place.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            val cellInfoList = telephonyManager.allCellInfo
            // An empty list throws here. The exception is caught below and dbm stays 0.
            val info = cellInfoList[0]
            dbm = when (info) {
                is CellInfoGsm -> {
                    val gsm = info.cellSignalStrength
                    gsm.dbm
                }
                is CellInfoLte -> {
                    val lte = info.cellSignalStrength
                    lte.dbm
                }
                is CellInfoCdma -> {
                    val cdma = info.cellSignalStrength
                    cdma.dbm
                }
                is CellInfoWcdma -> {
                    val wcdma = info.cellSignalStrength
                    wcdma.dbm
                }
                else -> {
                    0
                }
            }
        } catch (e: Exception) {
            // The failure message is reported through MainActivity.logEvent under the Error key,
            // and the method then continues with dbm as it was.
            val bundle = Bundle()
            bundle.putString("Error", e.message.toString())
            MainActivity.logEvent("sendCellularNotification", bundle)
        }

        Log.d("AppDebug", "sendCellularNotification: $dbm")
        // Both comparisons are strict. For example, -80 dBm is good, -93 and -100 are average, and
        // -119 or lower is weak.
        val signal = when {
            dbm > -93 -> {
                getString(R.string.good)
            }
            dbm > -119 -> {
                getString(R.string.average)
            }
            else -> {
                getString(R.string.weak)
            }
        }
        // The host shown is the operator name from getMobileHost.
        createNotification(getMobileHost(), signal)
    }

    /**
     * Maps the connected access point's RSSI onto five levels, then onto a label.
     */
    private fun sendWifiNotification() {
        val wifiManager =
            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // With 5 levels, the result is 0 to 4. A 4 is good, 2 or 3 is average, and 0 or 1 is weak.
        val wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)

        val signal = when {
            wifiLevel >= 4 -> {
                getString(R.string.good)
            }
            wifiLevel >= 2 -> {
                getString(R.string.average)
            }
            else -> {
                getString(R.string.weak)
            }
        }
        // SSIDs can be reported wrapped in double quotes. Removing every quote leaves the bare
        // name for display.
        val host = wifiInfo.ssid.replace("\"", "")
        createNotification(host, signal)
    }

    /**
     * Each start shows a placeholder, restarts the refresh loop and re-registers the callback.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val signal = getString(R.string.good)
        createNotification("Loading...", signal)
        startRefresh()
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // Unregistering first keeps the same callback from being registered twice when the
            // service is started again. On the first start it was never registered, so this throws
            // and is only logged.
            connectivityManager.unregisterNetworkCallback(networkCallback)
            Log.d("AppDebug", "onStartCommand: cancelled callback")
        } catch (e: Exception) {
            Log.e("AppDebug", "onStartCommand: networkCallback is unregister")
        }

        // From API 24, the callback follows the system default network. Older versions watch any
        // network with the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            connectivityManager.unregisterNetworkCallback(networkCallback)
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val networkRequestBuilder = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val networkRequest = networkRequestBuilder.build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }

        return START_NOT_STICKY
    }

    /**
     * Builds the custom ongoing notification and makes the service foreground with it. A null host
     * switches it to the not-connected layout.
     */
    private fun createNotification(host: String?, signal: String) {
        // Called on every update. Creating a channel whose id already exists keeps the channel and
        // only updates its name and description.
        createNotificationChannel()

        val intent = Intent(this, MainActivity::class.java)
        // Request code 160 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which the btnTest
        // button uses to open MainActivity.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                160,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

        val contentView =
            RemoteViews(packageName, R.layout.notification_small)
        contentView.setOnClickPendingIntent(R.id.btnTest, pendingIntent)

        contentView.setTextViewText(R.id.tvHost, host)
        contentView.setTextViewText(R.id.tvSignal, signal)
        // The colour is chosen by comparing the text with the same string resources the readers
        // used. Any other text, including the Loading placeholder's label if it differed, falls
        // back to the weak colour.
        contentView.setTextColor(
            R.id.tvSignal, when (signal) {
                getString(R.string.good) -> {
                    ContextCompat.getColor(this, R.color.goodNoti)
                }
                getString(R.string.average) -> {
                    ContextCompat.getColor(this, R.color.averageNoti)
                }
                else -> {
                    ContextCompat.getColor(this, R.color.weakNoti)
                }
            }
        )

        // Overrides the texts set above. The host view gets the not-connected message in the weak
        // colour, the signal text is blanked, and the connectedTo view is hidden.
        if (host == null) {
            val colorWeak = ContextCompat.getColor(this, R.color.weakNoti)
            contentView.setTextViewText(
                R.id.tvHost,
                getString(R.string.not_connected_any_network)
            )
            contentView.setTextColor(R.id.tvHost, colorWeak)
            contentView.setTextViewText(R.id.tvSignal, "")
            contentView.setViewVisibility(R.id.connectedTo, View.GONE)
        }

        // The notification is ongoing, so the user cannot swipe it away. A vibration pattern of
        // zeros and a channel with no sound keep the frequent updates silent.
        val builder =
            NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setSmallIcon(R.drawable.ic_noti_icon)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(contentView)
                .setOngoing(true)
                .setVibrate(longArrayOf(0, 0))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager: NotificationManagerCompat =
            NotificationManagerCompat.from(this)
        val notification = builder.build()

        // Uses id 164 every time, so each call updates the single foreground notification instead
        // of adding another.
        startForeground(164, notification)
    }

    /**
     * On Android 8.0 and above, registers the silent channel used by the ongoing notification.
     * Earlier versions need no channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
            val channelName = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel(
                    getString(R.string.channel_id),
                    channelName,
                    importance
                )
            channel.description = description
            channel.setSound(null, null)
            channel.vibrationPattern = longArrayOf()
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Posts the dismissable connection alert on channel_id1, with the default notification sound
     * and vibration, so it stays separate from the silent ongoing channel.
     */
    private fun sendNotification(messageBody: String, messageTitle: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
            val channelName = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel(
                    getString(R.string.channel_id1),
                    channelName,
                    importance
                )
            channel.description = description
            channel.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Notification.AUDIO_ATTRIBUTES_DEFAULT
            )
            // Four entries of 500 mean: wait 500 ms, vibrate 500 ms, wait 500 ms, vibrate 500 ms.
            channel.vibrationPattern = LongArray(4) { 500 }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val defaultUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.channel_id1))
            .setSmallIcon(R.drawable.ic_noti_icon)
            .setContentTitle(messageTitle ?: "SpeedTest")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultUri)
            .setContentIntent(pendingIntent)
            .setVibrate(LongArray(4) { 500 })
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 2111 replaces any earlier alert rather than stacking them.
        notificationManager.notify(2111 /* ID of notification */, notificationBuilder.build())
    }

    /**
     * The service is started, not bound, so it returns no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Stops the refresh loop, frees the player and unregisters the callback. If the callback was
     * never registered, unregistering throws and is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        mediaPlayer?.release()
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            Log.d("AppDebug", "onStartCommand: cancelled callback")
        } catch (e: Exception) {
            Log.e("AppDebug", "onStartCommand: networkCallback is unregister")
        }
    }
}
