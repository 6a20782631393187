/*
 * Shows a list of chat messages as file-manager rows, one per message, covering file, image,
 * audio, video, text, card, article and web-page messages. getView reuses each row's ViewHolder,
 * resets the shared widgets, fills the sender line from the chat type, then fills name, icon and
 * status by message type. The caller owns the message list and the selection map and passes both
 * in; the adapter changes them in place. checkedStates holds each row's expand or collapse state
 * for the ExpandableTextView and is grown in notifyDataSetChanged, so that method should be called
 * after items are added.
 */
package ak.im.ui.view

import ak.im.module.Attachment
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.IMMessage
import ak.im.sdk.manager.GlideImageManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.ExpressionUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import ak.im.utils.StringResUtils
import ak.im.utils.TimeUtils2
import android.content.Context
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import carrot.chat.com.R
import com.ms.square.android.expandabletextview.ExpandableTextView
import listeners.MessageActionListener
import common.EmptyTextProvider
import ui.ViewVisibilityUtils

class AttachFileManageAdapter constructor(private val context: Context, private val list: MutableList<ChatMessage>
                                          , private val mSelectedChatMsgs: HashMap<String, ChatMessage>
) :
    BaseAdapter() {
    private val TAG: String = "AttachFileManageAdapter"
    private var inflater: LayoutInflater

    /**
     * Per-position expand state shared with every row's ExpandableTextView. Rows pass their
     * position, so a recycled view shows the state of the item it now shows, not the item it
     * showed before.
     */
    private var checkedStates = SparseBooleanArray(list.size)

    /**是否显示发送给xx*/
    private var showSendTo = false

    /**
     * Read only while binding, so rows already on screen change only after they are bound again.
     */
    fun setShowSendTo(showSendTo: Boolean) {
        this.showSendTo = showSendTo
    }

    init {
        inflater = LayoutInflater.from(context);
        var len = checkedStates.size()
        for (index in 0 until len) {
            checkedStates.put(index, true);
        }
    }

    private var clickListener: MessageActionListener? = null
    private var longClickListener: View.OnLongClickListener? = null
    /**
     * Setting this in either direction empties the caller's selection map, because the adapter
     * holds that same map. Any selection is lost whenever selection mode is switched.
     */
    var isNeedShowSelect = false
        set(value) {
            field = value
            mSelectedChatMsgs.clear()
        }

    fun setClickListener(clickListener: MessageActionListener) {
        this.clickListener = clickListener
    }

    fun setLongClickListener(l: View.OnLongClickListener) {
        longClickListener = l
    }

    /**
     * Returns the same map passed to the constructor, not a copy.
     */
    fun getmSelectedChatMsgs(): HashMap<String, ChatMessage> {
        return mSelectedChatMsgs
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list.get(position)
    }

    /**
     * Returns the live backing list, so changes made through it change what the adapter shows.
     */
    fun getList(): List<ChatMessage>? {
        return list;
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    /**
     * Binding depends on the message's chat type for the sender line and on its type string for
     * everything else. Rows are recycled, so every widget a branch relies on must be set or hidden
     * here, or it keeps the previous item's state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var m: ChatMessage = list.get(position)
        var holder: ViewHolder
        var current = convertView
        // A new row is inflated without a parent, and its views are looked up once and cached in
        // the holder stored as the view's tag.
        if (convertView == null) {
            holder = ViewHolder()
            current = inflater.inflate(R.layout.attach_file_manage_item, null)
            holder!!.select = current?.findViewById(R.id.select_img)
            holder!!.fileIcon = current.findViewById(R.id.file_icon_img)
            holder!!.fileName = current.findViewById(R.id.file_name)
            holder!!.fileFrom = current.findViewById(R.id.file_from)
            holder!!.fileDownloadState = current.findViewById(R.id.file_download_state)
            holder!!.fileSize = current.findViewById(R.id.file_size)
            holder!!.fileReadStatus = current.findViewById(R.id.only_read_status)
            holder!!.fileTime = current.findViewById(R.id.file_time)
            holder!!.progressBar = current.findViewById(R.id.download_progress)
            holder!!.progressShow = current.findViewById(R.id.download_progress_txt)
            holder!!.downloadPLayout = current.findViewById(R.id.download_progress_layout)
            holder!!.fileView = current.findViewById(R.id.file_view)
            current.setTag(holder)
        } else {
            holder = current!!.tag as ViewHolder
        }
        // Read status and download progress are reset on every bind. Only the attachment branch
        // shows the read-only mark again.
        ViewVisibilityUtils.gone(holder.fileReadStatus)
        holder.progressBar?.progress = 0
        holder.progressShow?.text = "0"
        ViewVisibilityUtils.gone(holder.progressBar)
        ViewVisibilityUtils.gone(holder.progressShow)
        holder.fileTime?.text = TimeUtils2.getDisplayTime(context, m.timestamp)
        //加载发送给xx
        val user = UserManager.getInstance().userMe
        val to = m.with
        val from = m.from
        // The bare user name is the part before the first '@'. For example "alice@host" gives
        // "alice". Empty trailing pieces are dropped, so "alice@" also gives "alice".
        val fromArraw = from.split(Regex("@")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var fromUserName = fromArraw[0];

        // Single chat: if the other party is the current user, the sender line is hidden.
        // Otherwise it reads "send to" or "from me" when the current user sent it, or "from
        // <contact>" for an incoming message. It is left blank when the contact is unknown.
        if ("single" == m.chatType) {//单聊
            val chatwith: Array<String> = to.split(Regex("@")).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (chatwith[0] == user.name) {
                ViewVisibilityUtils.gone(holder.fileFrom)
            } else {
                ViewVisibilityUtils.visible(holder.fileFrom)
                if (fromUserName == user.name) {//我发的（发送给xx)
                    // With showSendTo on, the line names the recipient from contacts instead of
                    // the fixed "from me" text.
                    if (showSendTo) {
                        val contact = UserManager.getInstance().getUserIncontacters(chatwith[0])
                        if (contact != null) {
                            holder.fileFrom?.let {
                                var from =
                                    ResourceUtils.getString(context, R.string.file_send_user)
                                from = String.format(from, contact.displayName)
                                it.setText(from)
                            }
                        } else holder.fileFrom?.let {
                            it.setText("")
                        }
                    } else
                        holder.fileFrom?.let {
                            it.setText(ResourceUtils.getString(context, R.string.file_from_me))
                        }
                } else {
                    val contact = UserManager.getInstance().getUserIncontacters(fromUserName)
                    if (contact != null) {
                        holder.fileFrom?.let {
                            var from =
                                ResourceUtils.getString(context, R.string.file_from_user)
                            from = String.format(from, contact.displayName)
                            it.setText(from)
                        }
                    } else holder.fileFrom?.let {
                        it.setText("")
                    }
                }
            }
        } else if ("group" == m.chatType) {//群聊
            ViewVisibilityUtils.visible(holder.fileFrom)
            // The group is looked up by the part of the target before '@'. If no group matches,
            // the sender line is made visible with empty text.
            val group: Group? = GroupManager.getInstance()
                .getGroupBySimpleName(to.split(Regex("@")).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            if (null != group) {
                if (fromUserName == user.name) {//我发的
                    holder.fileFrom?.let {
                        it.setText(ResourceUtils.getString(context, R.string.file_from_me))
                    }
                } else {
                    // The name is looked up first among group members, then in general user info.
                    // As a last resort it is formatted with a single space, so the template still
                    // shows without a name.
                    val grouUser: GroupUser? = group?.getMemberByName(fromUserName)
                    if (grouUser != null) holder.fileFrom?.let {
                        var from =
                            ResourceUtils.getString(context, R.string.file_from_user)
                        from = String.format(from, grouUser!!.displayName)
                        it.setText(from)
                    }
                    else {
                        var u = UserManager.getInstance().getUserInfoByName(fromUserName)
                        if (u != null) holder.fileFrom?.let {
                            var from = ResourceUtils.getString(context, R.string.file_from_user)
                            from = String.format(from, u.displayName)
                            it.setText(from)
                        }
                        else holder.fileFrom?.let {
                            var from = ResourceUtils.getString(context, R.string.file_from_user)
                            from = String.format(from, " ")
                            it.setText(from)
                        }
                    }
                }
            } else holder.fileFrom?.setText("")
        } else {//无其他类型
            Log.w(TAG, "error.msgType is not single or group.")
        }

        val type = m.type
        val attachment: Attachment? = m.attachment
        // Any non-text type that has an attachment takes this branch. So the card, articles and
        // webpage branches below run only when the message carries no attachment.
        if ("text" != type && attachment != null) {
            var strFileName: String? = null
            // The label is the image size for images, the audio length for audio and a fixed label
            // for video. For any other type it is the folder name when the message is a directory,
            // else the file name or a "can't get file name" text.
            when (type) {
                "image" -> strFileName = ResourceUtils.getString(
                    context,
                    R.string.img_msg_x,
                    attachment.width,
                    attachment.height
                )
                "audio" -> {
                    holder.fileIcon?.setImageResource(R.drawable.icon_file_music)
                    strFileName = ResourceUtils.getString(context, R.string.audio_msg_x)
                    strFileName = String.format(strFileName, attachment.audioLength)
                }
                "video" -> strFileName =
                    ResourceUtils.getString(context, R.string.video_msg_x)
                else -> {
                    if (m.isDirectory) {
                        strFileName = attachment.folderName;
                    } else {
                        strFileName = if (!TextUtils.isEmpty(attachment.filename)) attachment.filename
                        else ResourceUtils.getString(context, R.string.cant_get_file_name)
                    }
                }
            }
            // Runs after the when for every type in this branch, including audio, whose icon was
            // set just above.
            GlideImageManager.getInstance().refreshFileIcon(m, holder.fileIcon, false)
            holder?.fileName?.setText(strFileName, checkedStates, position)
            // Only the "undownload" and "download" states show a label, each in its own color. Any
            // other status hides the label.
            if ("undownload" == attachment.fileStatus) {
                holder.fileDownloadState?.setText(ResourceUtils.getString(context, R.string.file_undownload))
                holder.fileDownloadState?.setTextColor(context.resources.getColor(R.color.un_download))
                ViewVisibilityUtils.visible(holder.fileDownloadState)
            } else if ("download" == attachment.fileStatus) {
                holder.fileDownloadState?.setText(ResourceUtils.getString(context, R.string.file_downloaded))
                holder.fileDownloadState?.setTextColor(context.resources.getColor(R.color.had_download))
                ViewVisibilityUtils.visible(holder.fileDownloadState)
            } else {
                ViewVisibilityUtils.gone(holder.fileDownloadState)
            }
            ViewVisibilityUtils.visible(holder.fileSize)
            // A null size shows a placeholder text. An empty string is shown as it is.
            if (attachment.fileSize != null) holder.fileSize?.setText(attachment.fileSize)
            else holder.fileSize?.setText(ResourceUtils.getString(context, R.string.cant_get_file_size))
            holder.fileReadStatus?.visibility = if (attachment.isReadOnly) View.VISIBLE else View.GONE
        } else if ("text" == type) {
            ViewVisibilityUtils.gone(holder.fileSize)
            ViewVisibilityUtils.visible(holder.fileDownloadState)
            holder.fileDownloadState?.setText(ResourceUtils.getString(context, R.string.msg_txt))
            holder.fileDownloadState?.setTextColor(context.resources.getColor(R.color.gray))
            // Text messages reuse the name view for the message content, after it passes through
            // ExpressionUtils, and use the download-state view for a gray "text" label.
            var content = ExpressionUtils.getExpressionString(parent.context, m.content, 60)
            holder.fileName?.setText(content, checkedStates, position)
            holder.fileIcon?.setImageResource(R.drawable.icon_file_docu)
        } else if ("card" == type) {
            ViewVisibilityUtils.gone(holder.fileSize)
            ViewVisibilityUtils.visible(holder.fileDownloadState)
            ViewVisibilityUtils.visible(holder.fileFrom)
            holder.fileDownloadState?.setText(ResourceUtils.getString(context, R.string.card_msg))
            holder.fileDownloadState?.setTextColor(context.resources.getColor(R.color.gray))
            // Card rows put the nickname in the name line and reuse the sender line for the card's
            // id. The line is hidden when that id is empty.
            val card = m.cardInfo
            holder.fileName?.setText(card.nickname, checkedStates, position)
            if(!StringResUtils.isEmptyString(card.akeyId)) {
                holder.fileFrom?.setText(card.akeyId)
            } else {
                ViewVisibilityUtils.gone(holder.fileFrom)
            }
            loadCardAvatar(card,holder.fileIcon)
        } else if ("articles" == type) {
            ViewVisibilityUtils.gone(holder.fileSize)
            holder.fileName?.setText(m.articleTitle, checkedStates, position)
            ViewVisibilityUtils.visible(holder.fileDownloadState)
            holder.fileDownloadState?.setText(ResourceUtils.getString(context, R.string.channel_article))
            holder.fileDownloadState?.setTextColor(context.resources.getColor(R.color.gray))
            GlideImageManager.getInstance().displayImage(m.articleImg, R.color.image_loading, holder.fileIcon)
        } else if ("webpage" == type) {
            // Web-page rows reuse the size view for a fixed "shared web page" label. Without share
            // info the title falls back to EmptyTextProvider, and the icon is not reloaded.
            var string: String? = null
            val webShare = m.shareInfo
            ViewVisibilityUtils.gone(holder.fileDownloadState)
            ViewVisibilityUtils.visible(holder.fileSize)
            if (webShare != null) {
                string = webShare.title
                GlideImageManager.getInstance().displayImage(webShare.webLogoUrl, R.color.image_loading, holder.fileIcon)
            } else {
                string = EmptyTextProvider.getEmptyString()
            }
            holder.fileName?.setText(string, checkedStates, position)
            holder.fileSize?.setText(ResourceUtils.getString(context, R.string.share_web))
        }

        holder.fileIcon?.scaleType = ImageView.ScaleType.FIT_XY
        // In selection mode the check image reflects whether the message's uniqueId is a key in
        // the shared selection map. Otherwise it is hidden.
        if(isNeedShowSelect) {
            ViewVisibilityUtils.visible(holder.select)
            if (mSelectedChatMsgs.containsKey(m.uniqueId)) {
                holder.select?.setImageResource(R.drawable.ic_user_selected)
            } else {
                holder.select?.setImageResource(R.drawable.ic_user_unselect)
            }
        } else {
            ViewVisibilityUtils.gone(holder.select)
        }
        // Listeners are attached on every bind, and either may be null. Handlers can read the row
        // position from the plain tag and the ChatMessage from the msg_detail_key tag.
        holder.fileView?.setOnClickListener(clickListener)
        holder.fileView?.setOnLongClickListener(longClickListener)
        holder.fileView?.setTag(position)
        holder.fileView?.setTag(R.id.msg_detail_key,m)
        return current
    }

    /**
     * Removes at most the first message whose uniqueId matches. Breaking right after the removal
     * keeps the for-each iterator from being advanced over a changed list. The adapter is not
     * notified here, so the caller must call notifyDataSetChanged.
     */
    fun removeMessageByUid(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            Log.w(TAG, "uid is null")
            return
        }
        for (m in list) {
            if (uid == m.uniqueId) {
                list.remove(m)
                break
            }
        }
    }

    /**
     * Only grows checkedStates. For example, an old size of 3 and a list of 5 adds keys 3 and 4
     * set to true. When the list shrinks, existing entries are kept, so states stay keyed by
     * position and not by message.
     */
    override fun notifyDataSetChanged() {
        var oldsize = checkedStates.size()
        var size = list.size
        if (oldsize != size) {
            if (oldsize < size) {
                for (t in oldsize until size) {
                    checkedStates.put(t, true)
                }
            }
        }
        super.notifyDataSetChanged()
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated. All
     * fields are nullable and are used with safe calls.
     */
    inner class ViewHolder internal constructor() {
        internal var select: ImageView? = null
        internal var fileIcon: ImageView? = null
        internal var fileName: ExpandableTextView? = null
        internal var fileSize: TextView? = null
        internal var fileTime: TextView? = null
        internal var fileReadStatus: TextView? = null
        var fileDownloadState: TextView? = null
            internal set
        internal var fileFrom: TextView? = null
        var progressBar: ProgressBar? = null
            internal set
        var progressShow: TextView? = null
            internal set
        internal var fileView: View? = null
        internal var downloadPLayout: View? = null//下载进度条
    }

    /**
     * Does nothing but log when either the card or the view is null. A non-empty avatar URL is
     * handed to GlideImageManager.displayAvatar together with the card type and name.
     */
    private fun loadCardAvatar(card: IMMessage.CardInfo?, iconView: ImageView?) {
        if (iconView != null && card != null) {
            if (TextUtils.isEmpty(card.avatarUrl)) {
                // Without a URL, single cards get the female default only when the looked-up
                // user's gender is "Female". An unknown user or any other gender gets the male
                // default.
                if ("single" == card.cardType) {
                    val user =
                        UserManager.getInstance().getUserInfoByName(card.name, true, false)
                    iconView?.setImageResource(
                        if (user != null && "Female" == user.gender)
                            R.drawable.ic_default_female
                        else R.drawable.ic_default_male
                    )
                } else if ("group" == card.cardType) {
                    // Group cards get the group default. Any other card type leaves the icon as it
                    // was.
                    iconView?.setImageResource(R.drawable.ic_default_group)
                }
            } else {
                GlideImageManager.getInstance().displayAvatar(card.cardType,
                    card.avatarUrl,
                    iconView,card.name)
            }
        } else {
            Log.w(TAG, "some var is null set card avatarUrl failed,card:$card")
        }
    }
}
