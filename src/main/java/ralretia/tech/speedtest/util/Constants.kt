/*
 * Holds app-wide constants and mutable global state in one shared object: preference keys,
 * connection-type codes, sort orders, usage categories, speed unit labels, test URLs and assorted
 * flags. Its var fields have no synchronization, so any code can read or write them at any time.
 * The lateinit fields throw if they are read before they are assigned.
 */
package ralretia.tech.speedtest.util

import ralretia.tech.speedtest.models.ApiItem
import ralretia.tech.speedtest.models.NetSpeed

object Constants {
    const val KEY = "SpeedTest"
    const val KEYSHARE = "setting"
    const val KEYDOWNLOAD = "download"
    const val KEYUPLOAD = "upload"
    const val KEYSHAREOLD = "keyold"
    const val MOBILE = 1
    const val WIFI = 2
    const val NO_INTERNET = 3
    var testing = false
    const val FROM_RESULT_SCREEN = "FROM_RESULT_SCREEN"
    const val ORDER_BY_DATE = 1
    const val ORDER_BY_TYPE = 2
    var listAddress: List<ApiItem>?=null
    lateinit var list: List<NetSpeed>
    var iapFromHome=false

    /**
     * All three URL fields start with the same value and, being var, can be reassigned at runtime.
     */
    var urlGet2 = "http://speedtestkv1a.viettel.vn:8080/speedtest/upload.php"
    var urlGet = "http://speedtestkv1a.viettel.vn:8080/speedtest/upload.php"
    var urlGet3 = "http://speedtestkv1a.viettel.vn:8080/speedtest/upload.php"
    var nameTracking = ""
    const val EMAIL = 1
    const val BROWSE = 2
    const val GAMING = 3
    const val STREAMING = 4
    const val VIDEO_CALL = 5
    var PREMIUM = false
    const val SKU_PREMIUM = "premiumforever"
    var IS_ACTIVITY_ACTIVE = false
    const val ERROR_UNKNOWN = "Unknown error"

    const val KBS = "kB/s"
    const val MBS = "MB/s"
    const val MBIT = "Mbps"
    /**
     * Both compare fields stay null until assigned, so readers must null-check them.
     */
    var compare1: NetSpeed?=null
    var compare2: NetSpeed?=null
    var showRate = false
    lateinit var netSpeed: NetSpeed
    var position = 0
    var COUNT = 0
    var dismissOpenAds = true
    var isShowToday = false
    var isShowOpenAds = false
    var checkInter = false
    var openAds = true


}
