/*
 * Lists the options of a group vote. The user can tick options, or, when voting is closed to them,
 * see which options were chosen and open a voter list for an option. The constructor derives the
 * flags isOriginator, canSeeVoters, canVote and hasVoted from the vote info, the current user and
 * the group, in an order where each flag reads the ones before it. initOptions then builds the
 * option entries and the voter's recorded choices. onBindViewHolder draws each row from those
 * flags. onOptionClicked updates the selection and calls back into the hosting VoteInfoActivity to
 * enable or hide its feedback controls.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.VoteDetailActivity;
import ak.im.ui.activity.VoteInfoActivity;
import ak.im.utils.Log;
import ak.im.utils.ContextStringUtils;
import ak.im.utils.EventBusHelper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import app.event.ToastEventFactory;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class VoteOperationAdapter extends RecyclerView.Adapter<VoteOperationAdapter.VoteOptionViewHolder> {
    /**
     * One option row; index is its list position, assigned when the row is bound and used when
     * opening the voter list.
     */
    public static class VoteOption {
        int index;
        public String text;
        boolean checked;
    }

    public static class VoteOptionViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        TextView ticketText;
        ImageView checkImage;
        View rootView;

        public VoteOptionViewHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.tv_vote_type_des);
            ticketText = (TextView) itemView.findViewById(R.id.tv_vote_x_ticket);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_vote_type_select);
            rootView = itemView;
        }
    }

    private List<VoteOption> options;
    private LayoutInflater inflater;
    private Context context;
    /**
     * A value of 1 switches the click handling to single-choice behavior; any other value caps how
     * many options may be ticked.
     */
    private int maxChoices;
    private Akeychat.MucVoteResult voteResult;
    /**
     * Option indexes that the voter chose, according to the vote result; null when no matching
     * result is found.
     */
    private List<Integer> selectedIndexes;
    private boolean checkVoterMode = false;
    private boolean canSeeVoters = false;
    private boolean isOriginator = false;
    private boolean canVote;
    /**
     * Every bound row gets this same listener, which reads the row's VoteOption from the view tag.
     */
    private View.OnClickListener clickListener = this::onOptionClicked;
    private Akeychat.MucVoteInfo voteInfo;
    /**
     * The voter whose choices are shown; it is compared with the logged-in user to decide where
     * selectedIndexes come from.
     */
    private String voter;
    /**
     * Vote counts per option, indexed in the same order as options.
     */
    private List<Integer> optionCounts;
    private String logTag = "VoteOperationAdapter";
    /**
     * True when the voter has no recorded choices; unselected check images are then GONE rather
     * than INVISIBLE, so the column collapses.
     */
    private boolean noSelection;
    private boolean hasVoted;
    private Group group;

    public VoteOperationAdapter(Context context, Akeychat.MucVoteInfo voteInfo, int maxChoices, String currentVoter, Group group) {
        this.context = context;
        this.maxChoices = maxChoices;
        this.voteInfo = voteInfo;
        this.voter = currentVoter;
        this.voteResult = voteInfo.getResult();
        this.group = group;
        String currentUser = AppConfigManager.getInstance().getUsername();
        Akeychat.VisiblePersonnel visiblePersonnel = voteInfo.getVisiblePersonnel();
        boolean isUserInGroup = false;
        if (group != null) {
            isUserInGroup = group.isOwnerOrManager(currentUser);
        }

        // isOriginator ends up true when the current user started the vote, or is an owner or
        // manager and visibility is limited to owners and administrators, or visibility is ALL.
        isOriginator = AppConfigManager.getInstance().getUsername().equals(voteInfo.getOriginator());
        // 群管
        isOriginator |= isUserInGroup && Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == visiblePersonnel;
        // 群员
        isOriginator |= Akeychat.VisiblePersonnel.ALL == visiblePersonnel;

        // Must be computed before hasVotedBy, which reads canSeeVoters.
        canSeeVoters = isOriginator | voteInfo.getResult().hasMyVotedResult();

        // canVote keeps its default false when the vote is closed or when neither branch below
        // applies.
        if (Akeychat.TaskStatus.Closed == this.voteInfo.getStatus()) {
            // 已关闭
            canVote = false;
        } else {
            // For example, on an open vote with visibility ALL, isOriginator and canSeeVoters are
            // both true, so canVote is true only if hasVotedBy finds no vote for currentVoter.
            hasVoted =  hasVotedBy(currentVoter);
            if (canSeeVoters) {
                canVote = !hasVoted;
            } else if(voteResult != null) {
                canVote = !voteResult.hasMyVotedResult();
            }
        }

        initOptions(voteInfo.getOptionListList());
    }

    private void clearSelection() {
        for(VoteOption voteOption: options) {
            voteOption.checked = false;
        }
    }

    /**
     * Counts ticked options; used to enforce maxChoices in multi-choice mode.
     */
    private int countSelected() {
        int count = 0;
        for(VoteOption voteOption: options) {
            if (voteOption.checked) {
                ++count;
            }
        }
        return count;
    }

    /**
     * VoteOption.index is not set here; onBindViewHolder assigns it from the position.
     */
    private void initOptions(List<String> options) {
        int optionCount = options.size();
        this.options = new ArrayList<>(optionCount);
        for(int i = 0; i < optionCount; ++i) {
            VoteOption op = new VoteOption();
            op.checked = false;
            op.text = options.get(i);
            this.options.add(op);
        }
        // The inflater is created here, so onCreateViewHolder depends on initOptions having run.
        inflater = LayoutInflater.from(context);
        Akeychat.MucVoteResult voteResult = voteInfo.getResult();
        if (voteResult == null) {
            return;
        }
        optionCounts = voteResult.getOptionCountList();

        // For the logged-in user the choices come from their own vote result; for any other voter
        // the per-user results are searched and the first match is used.
        if (AppConfigManager.getInstance().getUsername().equals(voter)) {
            selectedIndexes = voteResult.getMyVotedResult().getOptionIndexList();
        } else {
            List<Akeychat.UserMucVoteResult> userVoteResults = voteResult.getUserVoteResultListList();
            for(Akeychat.UserMucVoteResult userVoteResult : userVoteResults) {
                if (userVoteResult.getVoter().equals(voter)) {
                    selectedIndexes = userVoteResult.getOptionIndexList();
                    break;
                }
            }
        }
        noSelection = selectedIndexes == null || selectedIndexes.size() == 0;
    }

    private boolean isOptionSelected(int optionIndex) {
        if (selectedIndexes == null) {
            return false;
        }
        // contains receives the boxed Integer, so this tests whether the option index value is in
        // the list.
        boolean res = selectedIndexes.contains(optionIndex);
        Log.i(logTag, "is list contain:" + optionIndex + res + ",list size:" + selectedIndexes.size());
        return res;
    }

    private boolean hasVotedBy(String voter) {
        // 无投票结果
        if (voteResult == null) {
            return false;
        }

        // 无权可见, 只判断自己是否有投票
        if (!canSeeVoters) {
            return voteInfo.getResult().hasMyVotedResult();
        }

        // 自己投票, 判断result
        String currentUser = AppConfigManager.getInstance().getUsername();
        if (currentUser.equals(voter)) {
            return voteInfo.getResult().hasMyVotedResult();
        }

        // 其次从投票结果中判断是否有投票
        List<Akeychat.UserMucVoteResult> userResults = voteResult.getUserVoteResultListList();
        if (userResults == null) {
            return false;
        }
        // A voter counts as having voted if any per-user entry names them, whatever options that
        // entry lists.
        for(Akeychat.UserMucVoteResult userResult: userResults) {
            if (userResult.getVoter().equals(voter)) {
                return true;
            }
        }
        return false;
    }

    private void onOptionClicked(View view) {
        // 查看投票人模式下
        if (checkVoterMode) {
            return;
        }

        VoteOption ob = (VoteOption) view.getTag();
        // 可以投票
        if (canVote) {
            // Single choice: the tapped option always ends up as the only ticked one, even if it
            // was already ticked. The context must be a VoteInfoActivity on this path, or the
            // casts below throw ClassCastException.
            if (maxChoices == 1) {
                clearSelection();
                ob.checked = true;
                ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
            } else {
                // Multi-choice example: with maxChoices 3 and three options ticked, tapping a
                // fourth shows a toast naming 3 and changes nothing, while tapping a ticked one
                // unticks it and leaves 2. The feedback button and range hint then follow whether
                // any option is still ticked.
                int selectedCount = countSelected();
                if (!ob.checked && selectedCount == maxChoices) {
                    String tip = String.format(ContextStringUtils.getString(context, R.string.vote_op_too_much_x), maxChoices);
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(tip));
                    return;
                }
                ob.checked = !ob.checked;
                if (countSelected() > 0) {
                    ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
                } else {
                    ((VoteInfoActivity) context).disableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).hideFeedbackVisibleRangeHint();
                }
            }
            notifyDataSetChanged();
        }
        // 查看投票人
        else if (isOriginator) {
            // When voting is not possible, only users with isOriginator open VoteDetailActivity
            // for the tapped option. It receives the option's bound index, the group room name and
            // the vote id; taps from anyone else do nothing.
            Intent intent = new Intent(context, VoteDetailActivity.class);
            intent.putExtra("vote_op_index", ob.index);
            intent.putExtra("purpose", "view_option_voter");
            intent.putExtra("aim_group", voteInfo.getMucroomname());
            intent.putExtra("vote_id", voteInfo.getMucVoteId());
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    /**
     *  获取已选投票选项
     * @return 投票参数集合
     */
    public List<VoteOption> getSelectedOptions() {
        // Returns the ticked entries themselves, in option order, in a new list on each call.
        List<VoteOption> selectedOptions = new ArrayList<>();
        for(VoteOption ivo : this.options) {
            if (ivo.checked) {
                selectedOptions.add(ivo);
            }
        }
        return selectedOptions;
    }

    /**
     * 获取已选中的条目的索引
     * @return 已选索引
     */
    public List<Integer> getSelectedOptionsIndex() {
        // The indexes are list positions, which match the index each row receives at bind time.
        int optionCount = this.getItemCount();
        List<Integer> indexes = new ArrayList<>();
        for (int i=0; i < optionCount; ++i) {
            if (options.get(i).checked) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Read on taps and on bind; changing it does not redraw rows already shown.
     */
    public void setCheckVoter(boolean enabled) {
        checkVoterMode = enabled;
    }

    @Override
    public void onBindViewHolder(VoteOptionViewHolder viewHolder, int position) {
        VoteOption op = options.get(position);
        op.index = position;
        viewHolder.descText.setText(op.text);
        // While voting is possible, the check image shows a ticked or an empty box; in voter-check
        // mode, unticked rows hide the box instead.
        if (canVote) {
            viewHolder.checkImage.setVisibility(View.VISIBLE);
            if (canSeeVoters) {
                viewHolder.ticketText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ticketText.setVisibility(View.INVISIBLE);
            }
            if (op.checked) {
                viewHolder.checkImage.setImageResource(R.drawable.content_checkbox_focused);
            } else {
                // 查看投票人
                if (checkVoterMode) {
                    if (noSelection) {
                        viewHolder.checkImage.setVisibility(View.GONE);
                    } else {
                        viewHolder.checkImage.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.ticketText.setVisibility(View.GONE);
                } else {
                    viewHolder.ticketText.setVisibility(View.VISIBLE);
                    viewHolder.checkImage.setVisibility(View.VISIBLE);
                    viewHolder.checkImage.setImageResource(R.drawable.content_checkbox_empty);
                }

            }
        } else {
            // When voting is not possible, rows show the voter's recorded choices with a separate
            // icon and hide the check image on the other rows.
            if (isOptionSelected(position)) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                viewHolder.checkImage.setImageResource(R.drawable.ic_had_select);
            } else {
                if (noSelection) {
                    viewHolder.checkImage.setVisibility(View.GONE);
                } else {
                    viewHolder.checkImage.setVisibility(View.INVISIBLE);
                }

            }
        }
        // This block sets the ticket visibility on every row, overriding what the branches above
        // set. Counts appear outside voter-check mode when the user has voted and isOriginator is
        // true, or when the user started the vote. A position with no entry in optionCounts shows
        // 0.
        if (!checkVoterMode && ((hasVoted && isOriginator) || voteInfo.getOriginator().equals(AppConfigManager.getInstance().getUsername()))) {
            viewHolder.ticketText.setVisibility(View.VISIBLE);
            if (optionCounts != null && optionCounts.size() > position) {
                viewHolder.ticketText.setText(String.format(ContextStringUtils.getString(context, R.string.x_ticket), optionCounts.get(position)));
            } else {
                viewHolder.ticketText.setText(String.format(ContextStringUtils.getString(context, R.string.x_ticket), 0));
            }
        } else {
            viewHolder.ticketText.setVisibility(View.GONE);
        }
        viewHolder.rootView.setTag(op);
        viewHolder.rootView.setOnClickListener(clickListener);
    }

    @Override
    public VoteOptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        return new VoteOptionViewHolder(inflater.inflate(R.layout.vote_type_item, null));
    }
}
