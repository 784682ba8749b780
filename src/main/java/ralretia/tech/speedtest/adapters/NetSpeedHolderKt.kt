@file:JvmName("NetSpeedHolderKt")

package ralretia.tech.speedtest.adapters

import android.content.Context

import androidx.core.content.ContextCompat

import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.custom_menu.IconPowerMenuItem
import ralretia.tech.speedtest.util.Constants

internal fun getListMenu(context: Context): ArrayList<IconPowerMenuItem> {
    val menuList = ArrayList<IconPowerMenuItem>()
    // Compare is always first; non-premium users see a pro icon on it, though the entry stays
    // selectable.
    if (Constants.PREMIUM){
        menuList.add(IconPowerMenuItem(context.getString(R.string.compare),null))
    }else{
        menuList.add(IconPowerMenuItem(context.getString(R.string.compare),ContextCompat.getDrawable(context, R.drawable.ic_pro)))
    }
    // Delete is always second; click handling relies on this index.
    menuList.add(IconPowerMenuItem(context.getString(R.string.delete),null))

    return menuList
}
