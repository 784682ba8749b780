/*
 * Binds one saved NetSpeed result row: background, connection-type icon, date, ping and converted
 * speeds. A click sends the item and listitem to ResultTestAdapter.Interaction. A long click
 * builds a CustomPowerMenu from getListMenu; menu position 0 calls onItemCompare and position 1
 * calls onItemDelete. The menu follows viewLifecycleOwner and is kept in a field so its own
 * listener can dismiss it.
 */
package ralretia.tech.speedtest.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.skydoves.powermenu.CircularEffect
import com.skydoves.powermenu.CustomPowerMenu
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener

import java.text.SimpleDateFormat

import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.adapters.custom_menu.IconMenuAdapter
import ralretia.tech.speedtest.adapters.custom_menu.IconPowerMenuItem
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.UnitConverter
import ralretia.tech.speedtest.util.setPreventDoubleClick

/**
 * Order matters: the menu listener maps position 0 to compare and 1 to delete, so reordering here
 * swaps the actions. Without Constants.PREMIUM, the compare entry carries the ic_pro icon.
 */
internal fun getListMenu(context: Context): ArrayList<IconPowerMenuItem> {
    val menuList = ArrayList<IconPowerMenuItem>()
    if (Constants.PREMIUM){
        menuList.add(IconPowerMenuItem(context.getString(R.string.compare),null))
    }else{
        menuList.add(IconPowerMenuItem(context.getString(R.string.compare),ContextCompat.getDrawable(context, R.drawable.ic_pro)))
    }
    menuList.add(IconPowerMenuItem(context.getString(R.string.delete),null))

    return menuList
}

class NetSpeedHolder(
    var listitem: List<NetSpeed>,
    itemView: View,
    private val interaction: ResultTestAdapter.Interaction?,
    private val viewLifecycleOwner: LifecycleOwner
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Replaced by a newly built menu on every long click.
     */
    private var menu: CustomPowerMenu<*, *>? = null


    fun bind(item: NetSpeed) = with(itemView) {
        this.setPreventDoubleClick(300) {
            interaction?.onItemSelected(adapterPosition, item, listitem)
        }
        // Returning true marks the long press as handled, so it does not also fire the click.
        this.setOnLongClickListener {
            showMenu(item)
            true
        }

        setRowColor(this)
        setImageType(item, this)
        setDate(item, this)
        setSpeed(item, this)
    }

    private fun setRowColor(view: View) {
        // Position 0 and odd positions get the odd background, and even positions above 0 get the
        // even one; positions 0 to 3 give odd, odd, even, odd.
        if (adapterPosition == 0) {
            view.findViewById<LinearLayout>(R.id.detailContainer).setBackgroundResource(R.drawable.bg_item_result_odd)
        } else if (adapterPosition % 2 == 0) {
            view.findViewById<LinearLayout>(R.id.detailContainer).setBackgroundResource(R.drawable.bg_item_result_even)
        } else {
            view.findViewById<LinearLayout>(R.id.detailContainer).setBackgroundResource(R.drawable.bg_item_result_odd)
        }
    }

    private fun setImageType(item: NetSpeed, view: View) {
        // Any type other than Constants.WIFI gets the mobile icon.
        when (item.type) {
            Constants.WIFI -> {
                view.findViewById<ImageView>(R.id.ivType)
                    .setImageResource(R.drawable.ic_wifi_gray)
            }
            else -> {
                view.findViewById<ImageView>(R.id.ivType)
                    .setImageResource(R.drawable.ic_mobile_gray)
            }
        }
    }

    private fun setDate(item: NetSpeed, view: View) {
        // The newline puts the date and the time on separate lines.
        val sdf = SimpleDateFormat("dd.MM.yy\nhh:mma")
        view.findViewById<TextView>(R.id.tvDate).text = sdf.format(item.date)
    }

    private fun setSpeed(item: NetSpeed, view: View) {
        // Formatted with two decimals in the default locale, so the decimal separator may be a
        // comma. Ping is shown as stored, while both speeds go through UnitConverter.convertUnitF
        // first.
        view.findViewById<TextView>(R.id.tvPing).text =
            String.format("%.2f", item.ping)

        view.findViewById<TextView>(R.id.tvDownload).text =
            String.format("%.2f", UnitConverter.convertUnitF(item.downloadSpeed))
        view.findViewById<TextView>(R.id.tvUpload).text =
            String.format("%.2f", UnitConverter.convertUnitF(item.uploadSpeed))
    }

    private fun showMenu(item: NetSpeed) {
        // The position and item are read inside the listener, so they are the values current when
        // a menu entry is tapped.
        menu = CustomPowerMenu.Builder<IconPowerMenuItem, IconMenuAdapter>(itemView.context, IconMenuAdapter())
            .addItemList(getListMenu(itemView.context))
            .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
            .setMenuRadius(6f)
            .setMenuShadow(14f)
            .setOnMenuItemClickListener(object : OnMenuItemClickListener<IconPowerMenuItem> {
                override fun onItemClick(position: Int, itemMenu: IconPowerMenuItem) {
                    when (position) {
                        0 -> {
                            // listitem is the list the adapter showed when this row was bound.
                            interaction?.onItemCompare(adapterPosition, item, listitem)
                            menu?.dismiss()
                        }
                        1 -> {
                            // Delete passes only the position and item, not listitem.
                            interaction?.onItemDelete(adapterPosition, item)
                            menu?.dismiss()

                        }
                    }
                }
            })
            .setLifecycleOwner(viewLifecycleOwner)
            .setShowBackground(false)
            .setCircularEffect(CircularEffect.BODY)
            .build()

        // Anchored to the top right of this row's view.
        menu!!.showAsAnchorRightTop(itemView)
    }
}
