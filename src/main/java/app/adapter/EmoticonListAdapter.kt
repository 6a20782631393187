/*
 * Shows a grid or list of emoticons from a shared ArrayList, with a checkbox on each real emoticon
 * that appears only in choose mode. Views are recycled through a holder stored in each row's tag.
 * Calling changeStatus flips choose mode and redraws every row; from then on, leaving choose mode
 * also unticks the checkboxes as rows are rebound.
 */
package app.adapter

import ak.im.module.Emoticon
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import ui.ViewVisibilityUtils.gone
import ui.ViewVisibilityUtils.visible
import carrot.chat.com.R
class EmoticonListAdapter(var list: ArrayList<Emoticon>, var context: Context,var isChoose:Boolean): BaseAdapter(){

    /**
     * restoreCheck is never set back to false here. After the first toggle, getView clears the
     * checkbox whenever choose mode is off.
     */
    fun changeStatus(){
        restoreCheck=true
        isChoose=!isChoose
        notifyDataSetChanged()
    }
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long =position.toLong()
    var restoreCheck : Boolean = false
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item= list[position] as Emoticon
        val viewHolder :EmoticonViewHolder
        val returnView:View
        // A fresh row is inflated and given its holder as a tag only when there is no view to
        // reuse; a reused view must already carry that holder, or the cast fails.
        if(convertView==null){
            val view= LayoutInflater.from(context).inflate(R.layout.emoticon_list_layout,parent,false)
            viewHolder= EmoticonViewHolder(view)
            view.tag=viewHolder
            returnView=view
        }else{
            returnView=convertView
            viewHolder = convertView.tag as EmoticonViewHolder
        }
        val id=item.id
        // An item with a null or empty id is not a loaded emoticon. At position 0 it shows the add
        // icon, and anywhere else the placeholder. It never shows a checkbox.
        if(id==null||id.isEmpty()){
            if(position==0){
                viewHolder.img.setImageResource(R.mipmap.emoticon_add)
            }else{
                viewHolder.img.setImageResource(R.mipmap.emoticon_place)
            }
            viewHolder.check.gone()
        }else{
            // The placeholder resource is passed along, so it covers the image until the emoticon
            // loads.
            GlideImageManager.getInstance().displayEmoticon(item,viewHolder.img,false,R.mipmap.emoticon_place)
            if(isChoose){
                viewHolder.check.visible()
            }else{
                viewHolder.check.gone()
            }
        }
        // This runs for every row, so exiting choose mode clears ticks on slots without an id too.
        if(restoreCheck&&!isChoose)viewHolder.check.isChecked=false
        return returnView
    }

    class EmoticonViewHolder(view:View){
        var img:ImageView=view.findViewById(R.id.img)
        var check:CheckBox=view.findViewById(R.id.check)
        var view:View=view
    }


}
