package ralretia.tech.speedtest.ui.home

/**
 * Log tag shared by these extensions.
 */
const val TAG = "AppDebug"
/**
 * Request code for the permission request made from this screen.
 */
const val REQUEST_PERMISSION_MAIN = 164
