/*
 * Keeps its own copy of a group's votes, replaced whole by refreshData or trimmed by
 * deleteOneItem. Each bind writes the subject, originator and open or closed label, and sets a tap
 * handler for that vote.
 */
package app.adapter

import ak.im.module.Group
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.VoteInfoActivity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carrot.chat.com.R
import com.asim.protobuf.Akeychat

/**
 * The votes of a group: subject, who started it and whether it is still open. A tap opens the vote
 * in VoteInfoActivity.
 */
class VoteListAdapter(
    private val context: Context,
    private val group: Group,
    list: List<Akeychat.MucVoteInfo>
) : RecyclerView.Adapter<VoteListAdapter.VoteViewHolder>() {
    private val votes = ArrayList<Akeychat.MucVoteInfo>(list)

    class VoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subject: TextView = itemView.findViewById(R.id.rest_a_vote_subject)
        val originator: TextView = itemView.findViewById(R.id.rest_a_vote_originator)
        val status: TextView = itemView.findViewById(R.id.rest_a_vote_status)
    }

    /**
     * Replaces every row, so the whole list is redrawn.
     */
    fun refreshData(list: List<Akeychat.MucVoteInfo>) {
        votes.clear()
        votes.addAll(list)
        notifyDataSetChanged()
    }

    /** Drops the vote with this id (a vote removed elsewhere). */
    fun deleteOneItem(voteId: Long) {
        // Matched by mucVoteId; an id not in the list changes nothing.
        val index = votes.indexOfFirst { it.mucVoteId == voteId }
        if (index >= 0) {
            votes.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = votes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoteViewHolder =
        VoteViewHolder(LayoutInflater.from(context).inflate(R.layout.rest_a_vote_item, parent, false))

    override fun onBindViewHolder(holder: VoteViewHolder, position: Int) {
        val vote = votes[position]
        holder.subject.text = vote.subject
        val user = UserManager.getInstance().getUserInfoByName(vote.originator)
        // Shows the originator's display name when UserManager returns a user, and the raw
        // originator value otherwise.
        holder.originator.text = user?.displayName ?: vote.originator
        // Only TaskStatus.Closed shows the closed label; any other status shows open.
        holder.status.setText(if (vote.status == Akeychat.TaskStatus.Closed) R.string.rest_a_vote_closed else R.string.rest_a_vote_open)
        // The handler is set on each bind so that it captures this row's vote. It passes the group
        // name as "aim_group" and the vote id as "vote_id".
        holder.itemView.setOnClickListener {
            val intent = Intent(context, VoteInfoActivity::class.java)
            intent.putExtra("aim_group", group.name)
            intent.putExtra("vote_id", vote.mucVoteId)
            context.startActivity(intent)
        }
    }
}
