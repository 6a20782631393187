package adapter

import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R

/**
 * The language list: each row shows the language's own name and its name in the chosen language,
 * with a tick on the chosen row (status); a tap goes to the screen's onItemClick.
 */
class LanListAdapter(private val click: LanItemClick, private val list: ArrayList<LanItemData>) :
    RecyclerView.Adapter<LanListAdapter.LanViewHolder>() {

    class LanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.lan_item_name)
        val choseName: TextView = itemView.findViewById(R.id.lan_item_chose_name)
        val check: ImageView = itemView.findViewById(R.id.lan_item_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanViewHolder {
        return LanViewHolder(LayoutInflater.from(click.getContext()).inflate(R.layout.kscreens_lan_item, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: LanViewHolder, position: Int) {
        val data = list[position]
        holder.name.text = data.name
        holder.choseName.text = data.choseName
        holder.choseName.visibility = if (data.choseName.isEmpty()) View.GONE else View.VISIBLE
        holder.check.visibility = if (data.status) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { click.onItemClick(holder.adapterPosition) }
    }
}
