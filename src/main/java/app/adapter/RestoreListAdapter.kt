/*
 * Shows accounts available for restore, each with its login identifier and server id. Every row
 * shares one click listener set from outside. The listener finds the tapped account through the
 * position stored in the row's tag.
 */
package app.adapter

import ak.im.module.AccountInfo
import ak.im.utils.ResourceUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.ViewVisibilityUtils.visible
import carrot.chat.com.R
class RestoreListAdapter(private val content: Context, private val list:ArrayList<AccountInfo>) : RecyclerView.Adapter<RestoreListAdapter.AccountViewHolder>() {
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val info=list[position]
        //验证方式
        val checkType=ResourceUtils.getString(content, if(info.isUserPhone) R.string.phone_number else R.string.asimid)
        holder.nameView.text = "$checkType: ${info.phone}"
        holder.serverView.text = ResourceUtils.getString(content, R.string.server_qr_code) + ": " + info.serverId

        // The row's position is stored as its tag because the same listener serves every row, and
        // it has no other way to tell which account was tapped.
        holder.itemView.tag=position
        holder.itemView.setOnClickListener(listener)
        holder.serverView.visible()
    }

    /**
     * Rows bound while this is still null get no click handler until they are bound again, so it
     * should be set before the list is shown.
     */
    var listener:View.OnClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(content).inflate(R.layout.restore_list_layout, parent, false)
        return AccountViewHolder(view)
    }


    inner class AccountViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val serverView=itemView.findViewById<TextView>(R.id.server)
        val nameView=itemView.findViewById<TextView>(R.id.account)
    }
}
