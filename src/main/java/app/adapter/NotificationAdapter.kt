/*
 * Holds its own copy of the notifications and five optional click listeners, and adds, inserts or
 * removes rows through its methods. Each bind reads the type and text from notificationBean,
 * falling back to the message's own type and content. It then sets which buttons show and hands
 * every clickable view the message as its tag. The setters do not rebind, so a listener reaches
 * only the rows bound after it is set.
 */
package app.adapter

import ak.im.module.ChatMessage
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R

/**
 * The notifications of the notification list, newest first: each row shows the notification's
 * text, Accept and Reject for a friend request or a group invitation, Withdraw for a complaint, and Delete. The row and
 * its buttons carry the notification as their tag for the listeners the list sets.
 */
class NotificationAdapter(
    private val context: Context?,
    list: List<ChatMessage>
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    /**
     * A copy of the list passed in, so later changes to the caller's list do not show; only the
     * methods below change the rows.
     */
    private val messages = ArrayList<ChatMessage>(list)
    private var itemClickListener: View.OnClickListener? = null
    private var agreeClickListener: View.OnClickListener? = null
    private var rejectClickListener: View.OnClickListener? = null
    private var deleteClickListener: View.OnClickListener? = null
    /**
     * Each listener stays null until its setter is called, and a row bound while one is null gets
     * no handler for that view.
     */
    private var withdrawClickListener: View.OnClickListener? = null

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.tvNotificationContent)
        val agree: Button = itemView.findViewById(R.id.btnNotificationAgree)
        val reject: Button = itemView.findViewById(R.id.btnNotificationReject)
        val withdraw: Button = itemView.findViewById(R.id.btnNotificationWithdraw)
        val delete: Button = itemView.findViewById(R.id.btnNotificationDelete)
    }

    fun setItemClickListener(listener: View.OnClickListener) {
        itemClickListener = listener
    }

    fun setOnAgreeClickListener(listener: View.OnClickListener) {
        agreeClickListener = listener
    }

    fun setOnRejectCLickListener(listener: View.OnClickListener) {
        rejectClickListener = listener
    }

    fun setOnDeleteClickListener(listener: View.OnClickListener) {
        deleteClickListener = listener
    }

    fun setWithdrawClickListener(listener: View.OnClickListener) {
        withdrawClickListener = listener
    }

    /** Appends a further page. */
    fun addData(list: List<ChatMessage>) {
        // The old size is where the page starts: with 20 rows and 10 new ones, rows 20 to 29 are
        // announced as inserted.
        val start = messages.size
        messages.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /** Puts a new notification on top. */
    fun addMessageInTop(message: ChatMessage) {
        messages.add(0, message)
        notifyItemInserted(0)
    }

    /** Drops the notification (the one with the same unique id). */
    fun deleteChatMessage(message: ChatMessage) {
        // Matched by uniqueId rather than by instance, so a different object for the same
        // notification still removes its row. Only the first match goes, and nothing happens when
        // there is none.
        val index = messages.indexOfFirst { it.uniqueId == message.uniqueId }
        if (index >= 0) {
            messages.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val message = messages[position]
        // For the same message, the type and the text are both taken from notificationBean when it
        // is present.
        val type = message.notificationBean?.notificationType ?: message.type
        holder.content.text = message.notificationBean?.content ?: message.content
        // Holders are recycled, so every visibility is set on each bind, in both directions. The
        // Delete button's visibility is never changed here.
        val request = type == FRIEND_REQUEST || type == GROUP_INVITATION
        holder.agree.visibility = if (request) View.VISIBLE else View.GONE
        holder.reject.visibility = if (request) View.VISIBLE else View.GONE
        holder.withdraw.visibility = if (type == COMPLAINT) View.VISIBLE else View.GONE
        bind(holder.itemView, message, itemClickListener)
        bind(holder.agree, message, agreeClickListener)
        bind(holder.reject, message, rejectClickListener)
        bind(holder.withdraw, message, withdrawClickListener)
        bind(holder.delete, message, deleteClickListener)
    }

    /**
     * The tag is replaced on each bind, so a shared listener reads the notification now shown
     * rather than the one from an earlier use of the view.
     */
    private fun bind(view: View, message: ChatMessage, listener: View.OnClickListener?) {
        view.tag = message
        view.setOnClickListener(listener)
    }

    companion object {
        /**
         * The values compared against the resolved type in onBindViewHolder.
         */
        const val FRIEND_REQUEST = "friendsandmucrooms_notification.friend_request"
        const val GROUP_INVITATION = "friendsandmucrooms_notification.muc_invite"
        const val COMPLAINT = "friendsandmucrooms_notification.complain"
    }
}
