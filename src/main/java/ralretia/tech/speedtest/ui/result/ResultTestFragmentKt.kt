@file:JvmName("ResultTestFragmentKt")

package ralretia.tech.speedtest.ui.result

/**
 * Shared log tag for debug output in this package.
 */
const val TAG = "AppDebug"
