package ralretia.tech.speedtest.ui.result.result_detail

/**
 * Shared log tag, also imported by ConnectionLiveData.
 */
const val TAG = "AppDebug"
