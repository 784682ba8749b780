/*
 * Holds one row of the compare list, inflated from item_compare. bind shows the result's host and
 * formatted date, and shows or hides the image from the per-row flag. Clicks are set through
 * setPreventDoubleClick with 300 and report the position, the result, the construction-time flag
 * and the shared view.
 */
package ralretia.tech.speedtest.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat

import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.util.setPreventDoubleClick

class CompareViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private val interaction: AdapterCompare.Interactions?,
    private val isFirstSlot: Boolean
) :
    RecyclerView.ViewHolder(
        inflater.inflate(R.layout.item_compare, parent, false)
    ) {
    /**
     * Two-digit day, month and year, then 12-hour time with an AM/PM marker, in the default
     * locale.
     */
    val sdf = SimpleDateFormat("dd.MM.yy, hh:mma")
    private val tvName: TextView? = itemView.findViewById(R.id.tvNameInternet)
    /**
     * Looked up with an R class from another package; the field is nullable, so a missing id
     * leaves the time unset.
     */
    private val tvTime: TextView? = itemView.findViewById(com.gomin.speedtest.network.speedcheck.internet.R.id.tvTime)
    private val imView: ImageView? = itemView.findViewById(R.id.imView)

    fun bind(netSpeed: NetSpeed, check: Boolean, view: View) {
        // INVISIBLE keeps the image's space in the layout, so rows with and without it stay
        // aligned.
        if (!check) {
            imView?.visibility = View.INVISIBLE
        } else {
            imView?.visibility = View.VISIBLE
        }
        tvName?.text = netSpeed.host
        tvTime?.text = sdf.format(netSpeed.date)
        itemView.setPreventDoubleClick(300) {
            // Passes isFirstSlot from construction, not the per-row check given to bind.
            interaction?.onItemSelectedCompare(adapterPosition, netSpeed, isFirstSlot, view)
        }
    }
}
