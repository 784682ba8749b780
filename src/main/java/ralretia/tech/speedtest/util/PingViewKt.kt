@file:JvmName("PingViewKt")

package ralretia.tech.speedtest.util

/**
 * Type keys for setColor; any other string leaves the view unchanged.
 */
const val PING = "PING"
const val DOWNLOAD = "DOWNLOAD"
const val UPLOAD = "UPLOAD"

const val TAG = "AppDebug"
