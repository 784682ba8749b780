/*
 * Data record pairing a menu title with an optional icon drawable.
 */
package ralretia.tech.speedtest.adapters.custom_menu

import android.graphics.drawable.Drawable

data class IconPowerMenuItem(
    val title: String,
    val icon: Drawable?
)
