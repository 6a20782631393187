/*
 * Holds its own copy of the label texts, filled only through addData. Rows are inflated from
 * kscreens_label_item. Taps are forwarded to the single lambda set by setOnItemClickListener, and
 * are dropped while none is set.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R

/**
 * The user's labels, one chip each; addData replaces the shown labels, a tap on any chip goes to
 * the item click listener with its position.
 */
class LabelAdapter(private val context: Context) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {
    private val labels = ArrayList<String>()
    private var onItemClick: ((Int) -> Unit)? = null

    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.label_item_text)
    }

    /**
     * Replaces rather than appends. Null entries are skipped and the rest are kept as toString()
     * text, so a null or empty list clears the chips.
     */
    fun addData(data: List<*>?) {
        labels.clear()
        data?.forEach { if (it != null) labels.add(it.toString()) }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        return LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.kscreens_label_item, parent, false))
    }

    override fun getItemCount(): Int = labels.size

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.text.text = labels[position]
        // adapterPosition is read at click time, not bind time, so the index still matches after
        // the list shifts.
        holder.itemView.setOnClickListener { onItemClick?.invoke(holder.adapterPosition) }
    }
}
