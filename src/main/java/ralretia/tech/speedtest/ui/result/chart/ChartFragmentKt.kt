package ralretia.tech.speedtest.ui.result.chart

/**
 * Log tag shared by this package.
 */
const val TAG = "AppDebug"
