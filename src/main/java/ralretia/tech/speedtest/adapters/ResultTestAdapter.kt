/*
 * Shows a list of NetSpeed results in a RecyclerView, with a header row at the top and detail rows
 * below it. Lists reach an AsyncListDiffer through submitList or deleteItem, and its currentList
 * drives the item count, the view type and binding. Position 0 always gets the header layout,
 * which is never bound, so the first list element takes the header's slot.
 */
package ralretia.tech.speedtest.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.NetSpeed

const val HEADER = 0
const val DETAIL = 1

class ResultTestAdapter(
    private val interaction: Interaction? = null,
    private val viewLifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both checks return false, so on every submit the differ treats each old item as removed and
     * each new one as inserted, and every row is rebuilt.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NetSpeed>() {
        override fun areItemsTheSame(oldItem: NetSpeed, newItem: NetSpeed) = false

        override fun areContentsTheSame(oldItem: NetSpeed, newItem: NetSpeed) = false
    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    class NetSpeedHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEADER) {
            val headerView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_result_header, parent, false)
            NetSpeedHeader(headerView)
        } else {
            val detailView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_result_detail, parent, false)
            // Passes the list current at creation time; each bind hands the holder the list then
            // current.
            NetSpeedHolder(differ.currentList, detailView, interaction, viewLifecycleOwner)
        }
    }


    /**
     * Header holders fall through the when and stay unbound; detail holders get the list current
     * now before bind reads the element at position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NetSpeedHolder -> {
                holder.listitem = differ.currentList
                holder.bind(differ.currentList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<NetSpeed>) {
        differ.submitList(list)
    }

    /**
     * Copies currentList, which the differ keeps read-only, removes the first equal element and
     * resubmits the copy; an item that is not present yields an unchanged copy.
     */
    fun deleteItem(item : NetSpeed) {
        val list = ArrayList(differ.currentList)
        list.remove(item)
        differ.submitList(list)
    }

    fun isEmpty() = differ.currentList.isEmpty()
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEADER else DETAIL
    }

    interface Interaction {
        fun onItemSelected(position: Int, item: NetSpeed, list: List<NetSpeed>)
        fun onItemDelete(position: Int, item: NetSpeed)
        fun onItemCompare(position: Int, item: NetSpeed, list: List<NetSpeed>)
    }

}
