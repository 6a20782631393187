/*
 * Shows a list of Emoticon items in an AdapterView, one image row per item. A recycled row carries
 * its ViewHolder in the view tag, so the image view is looked up only once per inflated row.
 * GlideImageManager then loads each row's image, with a placeholder drawable.
 */
package ak.im.ui.view

import ak.im.module.Emoticon
import ak.im.sdk.manager.GlideImageManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import carrot.chat.com.R
class EmoticonAdapter(
    var list: ArrayList<Emoticon>, var context: Context
) :
    BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]


    override fun getItemId(position: Int): Long = position.toLong()


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val emoticon = list[position]
        val holder: EmoticonAdapter.ViewHolder
        val view: View
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is stored as the tag. Otherwise the stored holder is read back from the tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.emoticon_adapter_layout, null)
            // set tag value...
            holder.delete = view.findViewById(R.id.img)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as EmoticonAdapter.ViewHolder
        }
        GlideImageManager.getInstance().displayEmoticon(emoticon, holder.delete, false, R.mipmap.emoticon_place)

        return view
    }

    inner class ViewHolder {
        var delete: ImageView? = null
    }
}
