/*
 * Lists MyNetwork entries in a RecyclerView with one row layout, showing the host and whether the
 * network is open. submitList hands lists to an AsyncListDiffer whose currentList gives the count
 * and the item each WifiHolder binds, and taps go back through the optional Interaction.
 */
package ralretia.tech.speedtest.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.speedtest.R
import ralretia.tech.speedtest.models.MyNetwork
import ralretia.tech.speedtest.util.show

class WifiAdapter(
    private val interaction: Interaction? = null
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items match when both host and isOpen are equal; because contents never compare equal, every
     * matched item is still reported as changed and gets rebound.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MyNetwork>() {
        override fun areItemsTheSame(oldItem: MyNetwork, newItem: MyNetwork): Boolean {
            return oldItem.host == newItem.host && oldItem.isOpen == newItem.isOpen
        }

        override fun areContentsTheSame(oldItem: MyNetwork, newItem: MyNetwork) =
            false

    }

    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val wifiView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return WifiHolder(wifiView,interaction)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WifiHolder -> {
                holder.bind(differ.currentList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitList(list: List<MyNetwork>) {
        differ.submitList(list)
    }

    class WifiHolder(
        itemView: View,
        private val interaction: Interaction?
    ) :RecyclerView.ViewHolder(itemView){
        fun bind(item: MyNetwork){
            // The listener reads adapterPosition when tapped rather than at bind, so it reports
            // the row's position at click time, which can be NO_POSITION once the item has been
            // removed.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    interaction?.onItemSelected(adapterPosition,item)
                }
            })
            itemView.findViewById<TextView>(R.id.tvHost).text = item.host
            // Open networks pass true to show for the tvOpen label and false for the ivLock icon,
            // and closed ones the reverse, so both views are set on every bind of a reused row.
            if(item.isOpen){
                itemView.findViewById<TextView>(R.id.tvOpen).show(true)
                itemView.findViewById<ImageView>(R.id.ivLock).show(false)
            }else{
                itemView.findViewById<TextView>(R.id.tvOpen).show(false)
                itemView.findViewById<ImageView>(R.id.ivLock).show(true)
            }
        }
    }

    interface Interaction {
        fun onItemSelected(position: Int, item: MyNetwork)
    }
}
