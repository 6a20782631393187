/*
 * Keeps its own copy of the department beans, replaced through addData. Each row's text is derived
 * at bind time: the name comes from OrgDepartmentManger by the bean's id, and the duty comes from
 * the bean. Clicks on the row or its delete mark reach the single OnViewClickListener, which gets
 * only the clicked view.
 */
package adapter

import ak.im.module.OrgDepBean
import ak.im.modules.display_name.OrgDepartmentManger
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R

/**
 * The departments of a user: the full department path and the duty in it. With deletable the row
 * shows a delete mark; taps go to the OnViewClickListener with the row's view, tagged with its
 * position.
 */
class OrgAdapter(private val context: Context, private val deletable: Boolean) :
    RecyclerView.Adapter<OrgAdapter.OrgViewHolder>() {
    private val list = ArrayList<OrgDepBean>()
    private var listener: OnViewClickListener? = null

    /**
     * Both callbacks receive the clicked view, not a bean. The row index is read back from the
     * view's tag, which onBindViewHolder sets to the position as an Int.
     */
    interface OnViewClickListener {
        fun deleteClick(view: View)
        fun itemClick(view: View)
    }

    class OrgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.org_item_name)
        val duty: TextView = itemView.findViewById(R.id.org_item_duty)
        val delete: ImageView = itemView.findViewById(R.id.org_item_delete)
    }

    fun setOnViewClickListener(listener: OnViewClickListener?) {
        this.listener = listener
    }

    fun addData(data: List<OrgDepBean>?) {
        list.clear()
        data?.let { list.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder {
        return OrgViewHolder(LayoutInflater.from(context).inflate(R.layout.kscreens_org_item, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {
        val bean = list[position]
        // Looks up the full path by the bean's id; a null result shows an empty name instead of
        // failing.
        holder.name.text = OrgDepartmentManger.getDetailOrgName(bean.id) ?: ""
        holder.duty.text = bean.duty ?: ""
        // deletable is fixed for the adapter's lifetime, so every row either shows the mark or
        // hides it.
        holder.delete.visibility = if (deletable) View.VISIBLE else View.GONE
        // Tags are rewritten on every bind, because recycled views carry an older position. This
        // position is the one at bind time, so it can be stale if rows move without a rebind.
        holder.itemView.tag = position
        holder.delete.tag = position
        holder.itemView.setOnClickListener { listener?.itemClick(it) }
        holder.delete.setOnClickListener { listener?.deleteClick(it) }
    }
}
