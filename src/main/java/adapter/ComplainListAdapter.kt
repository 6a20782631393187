/*
 * Binds the activity's own urls list, shared by reference, into grid cells. The entry equal to
 * ComplainSubmitActivity.ADD becomes the plus tile, and every other entry is read as a local file
 * path and loaded with Glide. Edits the activity makes to that list show once it notifies the
 * adapter.
 */
package adapter

import ak.im.ui.activity.ComplainSubmitActivity
import ak.im.ui.activity.ImageGridViewActivity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import carrot.chat.com.R
import com.bumptech.glide.Glide
import java.io.File

/**
 * The image grid of a complaint: each chosen image with a delete mark, and the ADD placeholder,
 * which opens the image picker (request 17) for the images still allowed (9 in all).
 */
class ComplainListAdapter(
    private val context: Context,
    private val urls: ArrayList<String>,
    private val activity: ComplainSubmitActivity
) : BaseAdapter() {

    override fun getCount(): Int = urls.size

    override fun getItem(position: Int): Any = urls[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Cells are recycled, so each branch below resets the image, delete mark and listener that
        // the other branch may have left on the view.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.kscreens_complain_image_item, parent, false)
        val image = view.findViewById<ImageView>(R.id.complain_image)
        val delete = view.findViewById<ImageView>(R.id.complain_image_delete)
        val url = urls[position]
        if (ComplainSubmitActivity.ADD == url) {
            // Cancels any Glide load still bound to a recycled cell, so a late-arriving photo
            // cannot replace the plus icon.
            Glide.with(context).clear(image)
            image.setImageResource(R.drawable.ic_main_plus)
            delete.visibility = View.GONE
            image.setOnClickListener {
                val intent = Intent(activity, ImageGridViewActivity::class.java)
                // The ADD entry is not an image, so it is left out of the count: with 4 photos
                // plus ADD the size is 5, and 9 - (5 - 1) = 5 more may be picked.
                intent.putExtra("maxNum", 9 - (urls.size - 1))
                activity.startActivityForResult(intent, 17)
            }
        } else {
            Glide.with(context).load(File(url)).into(image)
            delete.visibility = View.VISIBLE
            // Drops the picker listener a recycled ADD cell may still carry, so tapping a photo
            // does nothing.
            image.setOnClickListener(null)
            // The position is captured at bind time; the activity decides what to remove at that
            // index.
            delete.setOnClickListener { activity.deleteChoosedImg(position) }
        }
        return view
    }
}
