/*
 * Feeds a RecyclerView with saved NetSpeed results, each shown by a CompareViewHolder. Every
 * holder gets the same interaction and check flag when it is created. At bind time each row gets
 * the shared view and a per-row flag that controls its image. Row clicks reach the caller through
 * Interactions.
 */
package ralretia.tech.speedtest.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ralretia.tech.speedtest.models.NetSpeed

class AdapterCompare(
    private val list: List<NetSpeed>,
    private val interaction: Interactions? = null,
    private val check: Boolean,
    private val view: View
) :
    RecyclerView.Adapter<CompareViewHolder>() {
    interface Interactions {
        fun onItemSelectedCompare(position: Int, item: NetSpeed, check: Boolean, view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompareViewHolder = CompareViewHolder(
        LayoutInflater.from(parent.context),
        parent,
        interaction,
        check
    )

    override fun onBindViewHolder(holder: CompareViewHolder, position: Int) {
        val item = list[position]
        // Only the last row gets false, which hides its image; with three items, position 2 hides
        // it while positions 0 and 1 show it.
        if (position == list.size - 1) {
            holder.bind(item, false, view)
        } else {
            holder.bind(item, true, view)
        }
    }

    override fun getItemCount(): Int = list.size
}
