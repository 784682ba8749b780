package ralretia.tech.speedtest.ui.detail

/**
 * Shared log tag for debug output in the detail package.
 */
const val TAG = "AppDebug"
