/*
 * Backs a RecyclerView of FolderPreviewItem rows belonging to one ChatMessage. Each row shows the
 * name, time, size and type icon, plus a sender label. The label is built differently for group
 * chats and one-to-one chats, using the user and group managers. A select mode, switched on and
 * off by enterChooseMode and exitChooseMode, shows a per-row check icon. While that mode is on,
 * callers flip an item's isSelect flag and then call notifyItemChanged(item), which keeps
 * selectedCount up to date and redraws that row. selectedItems and removeSelectedItems then work
 * on the flagged items.
 */
package ak.im.ui.view

import ak.im.module.ChatMessage
import ak.im.module.FolderPreviewItem
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.FileUtil
import ak.im.utils.ResourceUtils
import ak.im.utils.TimeUtils2
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import ui.ViewVisibilityUtils

class FolderPreviewAdapter(
    private val context: Context,
    private val list: MutableList<FolderPreviewItem>,
    val chatMessage: ChatMessage
) :
    RecyclerView.Adapter<FolderPreviewAdapter.FolderPreviewViewHolder>() {
    /**
     * Read in onBindViewHolder to decide whether the check icon is shown.
     */
    var isSelectMode: Boolean = false

    var mClickListener: View.OnClickListener? = null

    /**
     * A running tally kept by notifyItemChanged and reset to zero on each mode change. It is not
     * recounted from the list.
     */
    var selectedCount = 0
    /**
     * Only read for one-to-one rows sent by the current user. While it is false, those rows show
     * the "from me" string.
     */
    private var showSenderName = false

    fun enterChooseMode() {
        isSelectMode = true
        selectedCount = 0
        notifyDataSetChanged()
    }

    fun exitChooseMode() {
        isSelectMode = false
        selectedCount = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Expects isSelect to be flipped already. The count goes up for a selected item and down for
     * an unselected one, but never below zero. For example, a count of 2 with a deselected item
     * becomes 1. An item not found by indexOf still changes the count, but no row is redrawn.
     */
    fun notifyItemChanged(item: FolderPreviewItem) {
        val indexOf = list.indexOf(item)
        if (item.isSelect) {
            selectedCount += 1
        } else {
            if (selectedCount > 0) {
                selectedCount -= 1
            }
        }
        if (indexOf >= 0) {
            notifyItemRangeChanged(indexOf, 1)
        }
    }

    /**
     * Drops every list element equal to one in willRemove, then redraws the whole list.
     */
    fun removeSelectedItems(willRemove: ArrayList<FolderPreviewItem>) {
        list.removeAll(willRemove)
        this.notifyDataSetChanged()
    }

    /**
     * Returns a new list, in adapter order, holding each item whose isSelect is true.
     */
    fun selectedItems(): ArrayList<FolderPreviewItem> {
        val selectedItems = ArrayList<FolderPreviewItem>()
        list.forEach { i ->
            if (i.isSelect) {
                selectedItems.add(i)
            }
        }
        return selectedItems
    }

    override fun onBindViewHolder(holder: FolderPreviewViewHolder, i: Int) {
        val item = i
            .let { list[it] }
        holder.fileView?.setOnClickListener(mClickListener)
        // The bound item is kept on the row so that click handlers can tell which item the row
        // shows.
        holder.itemView.tag = item
        holder.fileTime!!.text = TimeUtils2.getDisplayTime(context, item.timestamp.toString())
        val userMe = UserManager.getInstance().userMe
        // user names are the part before '@'
        val from = item.from.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        if ("group" == chatMessage.chatType) {
            ViewVisibilityUtils.visible(holder.fileFrom)
            // Clearing the label first stops a recycled row from keeping old text when the group
            // or member lookup finds nothing.
            holder.fileFrom!!.text = ""
            val group = GroupManager.getInstance()
                .getGroupBySimpleName(chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0])
            if (group != null) {
                if (from == userMe.name) {
                    holder.fileFrom!!.text = ResourceUtils.getString(context, R.string.file_from_me)
                } else {
                    val gc = group.getMemberByName(from)
                    if (gc != null)
                        holder.fileFrom!!.text =
                            String.format(
                                ResourceUtils.getString(context, R.string.file_from_user),
                                gc.displayName
                            )
                }
            }
        } else {
            val toId = chatMessage.with.split("@".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            // When the chat partner is the current user, no sender label is shown.
            if (toId == userMe.name) {
                ViewVisibilityUtils.gone(holder.fileFrom)
            } else {
                ViewVisibilityUtils.visible(holder.fileFrom)
                if (from == userMe.name) {
                    if (showSenderName) {
                        // Labels the row with the chat partner's display name as the recipient. If
                        // that contact is not found, the label is blank.
                        val fromContact = UserManager.getInstance()
                            .getUserIncontacters(chatMessage.with.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                        if (fromContact != null) holder.fileFrom!!.text =
                            String.format(
                                ResourceUtils.getString(context, R.string.file_send_user),
                                fromContact.displayName
                            )
                        else
                            holder.fileFrom!!.text = ""
                    } else {
                        holder.fileFrom!!.text = ResourceUtils.getString(context, R.string.file_from_me)
                    }
                } else {
                    val fromContact = UserManager.getInstance().getUserIncontacters(from)

                    if (fromContact != null) {
                        holder.fileFrom!!.text = String.format(ResourceUtils.getString(context, R.string.file_from_user), fromContact.displayName)
                    } else holder.fileFrom!!.text = ""
                }
            }

        }
        // Outside select mode the check icon is hidden, so rebinding after exitChooseMode hides it
        // on every row.
        if (isSelectMode) {
            ViewVisibilityUtils.visible(holder.select)

            if (item.isSelect) {
                holder.select!!.setImageResource(R.drawable.ic_user_selected)
            } else {
                holder.select!!.setImageResource(R.drawable.ic_user_unselect)

            }
        } else {
            ViewVisibilityUtils.gone(holder.select)
        }

        // A folder gets a fixed folder icon and its size label is hidden. A file gets an icon
        // chosen from its type, and its size is shown.
        if (item.isFolder) {
            GlideImageManager.getInstance().displayResourceImage(holder.fileIcon, R.drawable.icon_file_folder)
            holder.fileSize?.text = FileUtil.longSizeToStr(item.size)
            ViewVisibilityUtils.gone(holder.fileSize)
        } else {
            GlideImageManager.getInstance()
                .displayResourceImage(holder.fileIcon, FileUtil.getImageResId(item.type))
            holder.fileSize?.text = FileUtil.longSizeToStr(item.size)
            ViewVisibilityUtils.visible(holder.fileSize)
        }
        holder.fileName?.text = item.fileName
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderPreviewViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.folder_preview_item, parent, false)
        return FolderPreviewViewHolder(view)
    }

    /**
     * Each view is looked up once, when the holder is created. Binding then reuses these
     * references.
     */
    inner class FolderPreviewViewHolder(itView: View) : RecyclerView.ViewHolder(itView) {
        var select: ImageView? =
            itView.findViewById(R.id.select_img)
        var fileIcon: ImageView? =
            itView.findViewById(R.id.file_icon_img)
        var fileName: TextView? =
            itView.findViewById(R.id.file_name)
        var fileFrom: TextView? =
            itView.findViewById(R.id.file_from)
        var fileSize: TextView? =
            itView.findViewById(R.id.file_size)
        var fileTime: TextView? =
            itView.findViewById(R.id.file_time)
        var fileView: View? =
            itView.findViewById(R.id.file_view)
    }
}
