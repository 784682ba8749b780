/*
 * Shows a list of strings as selectable rows. submitList hands each new list to an
 * AsyncListDiffer, which works out the changes off the main thread and then updates this adapter.
 * The item count and the bound strings both come from differ.currentList. Each SelectorHolder
 * shows its string and reports clicks with its position.
 */
package ralretia.tech.speedtest.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import ralretia.tech.speedtest.R

class ChartSelectorAdapter(private val interaction: Interaction? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items match by equality, but contents never count as equal, so every string kept across
     * submissions is reported as changed and rebound.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return false
        }
    }

    /**
     * Declared after DIFF_CALLBACK because property initializers run top to bottom; swapping the
     * two would pass an uninitialized callback.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    fun submitList(list: List<String>) {
        differ.submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chart_selector, parent, false)
        return SelectorHolder(view, interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SelectorHolder -> {
                holder.bind(differ.currentList[position]!!)
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    class SelectorHolder(
        itemView: View,
        private val interaction: Interaction?
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: String) = with(itemView) {
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects any later moves
                // rather than the position at bind time.
                interaction?.onItemSelected(adapterPosition, item)
            }
            findViewById<TextView>(R.id.tvName).text = item
        }
    }

    interface Interaction {
        fun onItemSelected(position: Int, item: String)
    }
}
