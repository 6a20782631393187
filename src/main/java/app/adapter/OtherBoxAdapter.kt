/*
 * Lists the boxes a user can connect to, plus a header row with an add button and title rows, in a
 * RecyclerView inside AddBoxActivity. Each ServerInfo's infoType picks the row kind. For content
 * rows, layoutType picks the rounded background and status picks the label, hint and button. Both
 * the add button and a tap on a content row first call needGoOpen. If the inner connection is off,
 * that shows a guide dialog and stops there. Otherwise it opens DealAddBoxActivity with the
 * ServerInfo serialized by Gson under the "server_info" extra.
 */
package app.adapter

import ak.im.module.ServerInfo
import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.AddBoxActivity
import ak.im.ui.activity.DealAddBoxActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.view.AKeyDialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible
import carrot.chat.com.R
class OtherBoxAdapter(private val content:AddBoxActivity, private val list: ArrayList<ServerInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The status strings compared in onBindViewHolder are exposed to other code through getters.
     * getREFUSE returns the "reject" value, and DONE is also a field for Java callers.
     */
    companion object StatusConstants{
        private val statusApplying:String = "applying"
        private val statusPending:String = "pending"
        private val statusDone:String = "done"
        private val statusRequest:String = "request"
        private val statusReject:String = "reject"

        fun getAPPLYING():String = statusApplying
        fun getPENDING():String = statusPending
        fun getDONE():String = statusDone
        @JvmField val DONE: String = statusDone
        fun getREQUEST():String = statusRequest

        fun getREFUSE():String = statusReject
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both binding and creation branch on this value: 1 is a content row, 2 is the header row with
     * the add button, and any other number is a title row.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].infoType
    }

    var dialog :AKeyDialog?= null
    // 未开启时弹出引导对话框，返回true表示需要先去开启
    fun needGoOpen():Boolean{
        if (!AppConfigManager.boxInnerConnectOpen) {
            if(dialog==null){
                dialog=AKeyDialog(content)
                dialog!!.setTitle(ResourceUtils.getString(content, R.string.box_content_42))
                dialog!!.setMessage(ResourceUtils.getString(content, R.string.box_content_43, AppConfigManager.getInstance().m5MBase))
                dialog!!.setPositiveButton(ResourceUtils.getString(content, R.string.box_content_19)) {
                    val cou = Intent()
                    cou.action = Intent.ACTION_VIEW
                    cou.data = Uri.parse(AppConfigManager.getInstance().m5MBase)
                    content.startActivity(cou)
                }
                dialog!!.setNegativeButton(ResourceUtils.getString(content, R.string.cancel)) { dialog!!.dismiss() }
            }
            dialog?.show()
        }
        return !AppConfigManager.boxInnerConnectOpen
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val info = list[i]
        Log.i("OtherBoxAdapter",info.toString())
        when(getItemViewType(i)) {
            1 -> {
                val contentHolder = holder as ContentViewHolder
                contentHolder.line.visible()
                // Type 1 has rounded top corners and type 2 rounded bottom corners. Types 2 and 3
                // hide the divider line because nothing follows them in the group. Other values
                // leave the background as it was inflated.
                when (info.layoutType) {
                    0 -> {
                        contentHolder.layout.setBackgroundColor(content.resources.getColor(R.color.white))
                    }

                    1 -> {

                        contentHolder.layout.setBackgroundResource(R.drawable.radius_bg_top_white)
                    }

                    2 -> {

                        contentHolder.layout.setBackgroundResource(R.drawable.radius_bg_bottom_white)
                        contentHolder.line.gone()
                    }
                    3 -> {
                        contentHolder.layout.setBackgroundResource(R.drawable.shape_beep_setting)
                        contentHolder.line.gone()
                    }
                }

                // The applying and reject statuses reuse the same highlighted-name string, and
                // differ only in their hint text. Only the pending status shows the action button.
                // A status that matches none of these cases leaves the name, hint and button
                // untouched.
                when (info.status) {
                    statusApplying -> {
                        contentHolder.nameView.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(content, R.string.box_content_8, info.server_id), info.server_id)
                        contentHolder.hint.visible()
                        contentHolder.hint.text = ResourceUtils.getString(content, R.string.box_content_28)
                        contentHolder.btn.gone()
                    }

                    statusPending -> {
                        contentHolder.nameView.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(content, R.string.box_content_6, info.server_id), info.server_id)
                        contentHolder.hint.gone()
                        contentHolder.btn.visible()
                    }

                    statusDone -> {
                        contentHolder.nameView.text = info.server_id
                        contentHolder.btn.gone()
                        contentHolder.hint.visible()
                        // The hint depends on two flags. When both allow_other_add_friend and
                        // allow_self_add_friend are true it is box_content_11, when only the other
                        // flag is true it is box_content_13, when only the self flag is true it is
                        // box_content_12, and when neither is true it is box_content_27.
                        contentHolder.hint.text = if (info.allow_other_add_friend&&info.allow_self_add_friend) ResourceUtils.getString(content, R.string.box_content_11)
                        else if(info.allow_other_add_friend) ResourceUtils.getString(content, R.string.box_content_13)
                        else if(info.allow_self_add_friend) ResourceUtils.getString(content, R.string.box_content_12)
                        else ResourceUtils.getString(content, R.string.box_content_27)
                    }
                    statusReject ->{
                        contentHolder.nameView.text = AkeyChatUtils.addColorToStr(ResourceUtils.getString(content, R.string.box_content_8, info.server_id), info.server_id)
                        contentHolder.hint.visible()
                        contentHolder.hint.text = ResourceUtils.getString(content, R.string.passitive_refuse)
                        contentHolder.btn.gone()
                        contentHolder.introduceView.gone()
                    }
                }

                contentHolder.layout.setOnClickListener {
                    // 去处理校验Box的Activity
                    if(needGoOpen())return@setOnClickListener
                    val intent = Intent(content, DealAddBoxActivity::class.java)
                    // The whole ServerInfo travels as a JSON string, so DealAddBoxActivity must
                    // parse it back with the same field names.
                    intent.putExtra("server_info", Gson().toJson(info))
                    content.startActivity(intent)
                }
                // The description is hidden when it is missing or empty, and always for rejected
                // boxes, which matches the gone() call in the reject branch.
                if(info.description==null||info.description.isEmpty()||info.status==statusReject){
                    contentHolder.introduceView.gone()
                }else{
                    contentHolder.introduceView.visible()
                    contentHolder.introduceView.text=info.description
                }
            }

            2 -> {
                val addHolder = holder as HeadViewHolder
                addHolder.add.setOnClickListener{
                    if(needGoOpen())return@setOnClickListener
                    // This changes the ServerInfo object held in the adapter's list, not a copy,
                    // so the item keeps status "request" after the activity opens.
                    info.status = statusRequest

                    val intent = Intent(content, DealAddBoxActivity::class.java)
                    intent.putExtra("server_info", Gson().toJson(info))
                    content.startActivity(intent)
                }
            }

            else -> {
                // A title row shows the item's description field as its heading text.
                val titleHolder = holder as TitleViewHolder
                val description = info.description
                titleHolder.title.text = description
            }
        }
        // Every holder is marked as not recyclable, so RecyclerView does not return bound rows to
        // its pool. As a result, the click listeners and visibility changes made above are not
        // carried over to another position.
        holder.setIsRecyclable(false)
    }

    /**
     * The layout choice follows the same view types as getItemViewType, with any value other than
     * 1 or 2 inflating the title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when(viewType) {
            1->{
                val view = LayoutInflater.from(content).inflate(R.layout.add_other_box_content, parent, false)
                holder = ContentViewHolder(view)
            }

            2->{
                val view = LayoutInflater.from(content).inflate(R.layout.add_other_box_head, parent, false)
                holder = HeadViewHolder(view)
            }

            else ->{
                val view = LayoutInflater.from(content).inflate(R.layout.add_other_box_title, parent, false)
                holder = TitleViewHolder(view)
            }
        }
        return holder
    }

    inner class TitleViewHolder(itemView :View): RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.title)
        val delete = itemView.findViewById<View>(R.id.delete)
    }

    inner class ContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val introduceView = itemView.findViewById<TextView>(R.id.introduce)
        val nameView = itemView.findViewById<TextView>(R.id.name)
        val hint = itemView.findViewById<TextView>(R.id.hint)
        val btn = itemView.findViewById<TextView>(R.id.btn)
        val layout = itemView.findViewById<LinearLayout>(R.id.back)
        val line = itemView.findViewById<View>(R.id.line)
    }

    inner class HeadViewHolder(itemView :View): RecyclerView.ViewHolder(itemView) {
        val add = itemView.findViewById<View>(R.id.add_box)
    }
}
