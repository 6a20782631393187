/*
 * Lists a group's vote entries and lets permitted users open LaunchVoteActivity to start a new
 * vote. init resolves the group from the "aim_group" extra and wires the title bar. Each onResume
 * reloads the votes through GroupManager on an IO thread and renders them on the main thread; the
 * first pass shows the querying dialog. One adapter is kept and refreshed across reloads.
 * VoteIdHolder events delivered on the main thread remove single rows, and a title-style
 * broadcast, listened for between onStart and onStop, restyles the header.
 */
package ak.im.ui.activity;

import app.adapter.VoteListAdapter;

import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.event.VoteIdHolder;

import carrot.chat.com.R;
import app.ActionRes;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

//分组投票界面activity
public class GroupVoteActivity extends SwipeBackActivity {

    private static final String TAG = "GroupVoteActivity";

    /**
     * Looked up in init from the intent's group name. When it is null the activity finishes, and
     * updateTitleStyle treats it as an ordinary group.
     */
    private Group group;

    private String groupName;

    private TextView titleBackView;
    private TextView launchVoteView;
    private Button launchButton;

    private View mainHeadView;

    /**
     * Created on the first non-empty load and afterwards only refreshed with new data. The
     * deletion event handler uses it directly.
     */
    private VoteListAdapter voteAdapter;

    private RecyclerView recyclerView;

    private View emptyAreaView;

    /**
     * Stays false until the first onResume has run, so only that first load shows the dialog and
     * reports errors in the UI.
     */
    private boolean resumed = false;

    /**
     * Active only between onStart and onStop. On the title-style action it reapplies the secure or
     * ordinary header style.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "recv action:" + intent.getAction());
            updateTitleStyle();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception thrown during setup, including in init, is caught and printed here rather
        // than propagated out of onCreate.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_group_vote_layout);
            EventBusHelper.register(GroupVoteActivity.this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(GroupVoteActivity.this);
    }

    private void init() {
        // The full group name from the extra is converted to a simple name, and that simple name
        // is used to look up the Group.
        groupName = getIntent().getStringExtra("aim_group");
        titleBackView = findViewById(R.id.tv_title_back);
        launchVoteView = findViewById(R.id.tv_launch_vote);
        launchButton = findViewById(R.id.btn_launch_vote);
        launchVoteView.setOnClickListener(this::onLaunchVoteClick);
        launchButton.setOnClickListener(this::onLaunchButtonClick);
        recyclerView = findViewById(R.id.mRVApprovalNotification);

        mainHeadView = findViewById(R.id.main_head);
        emptyAreaView = findViewById(R.id.empty_area);
        titleBackView.setOnClickListener(this::onTitleBackClick);
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        // finish() only schedules closing and init returns normally. Unlike the review screen, the
        // launch entries are not hidden here.
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            finish();
        }
    }

    private void hideLoadingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchVoteClick(View view) {
        openLaunchVote();
    }

    private void onLaunchButtonClick(View view) {
        openLaunchVote();
    }

    private void onTitleBackClick(View view) {
        finish();
    }

    /**
     * flag controls both the querying dialog and the error handling. When false, an error is only
     * printed and the current list stays visible.
     */
    private void loadVoteList(boolean flag) {
        if (flag) {
            showQueryingDialog();
        }
        GroupManager.getInstance().queryMucVoteList(group.getSimpleName()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucVoteInfoListResponse>() {

                    // Left empty on purpose: all UI updates happen in onNext and onError.
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (flag) {
                            hideLoadingDialog();
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            }
                            recyclerView.setVisibility(View.GONE);
                            emptyAreaView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteInfoListResponse mucVoteInfoListResponse) {
                        hideLoadingDialog();
                        final List<Akeychat.MucVoteInfo> voteInfoList = mucVoteInfoListResponse
                                .getMucVoteListList();
                        // With data, the full list goes to generateVoteData once, then the adapter
                        // is created or refreshed and the list shown. An empty list switches to
                        // the empty area.
                        if (voteInfoList.size() > 0) {
                            Log.i(TAG, "size > 0,there's some data");
                            GroupManager.getInstance()
                                    .generateVoteData(voteInfoList);
                            // The layout manager and adapter are attached only when the adapter is
                            // first built. Later loads just swap the data through refreshData.
                            if (voteAdapter == null) {
                                voteAdapter = new VoteListAdapter(GroupVoteActivity.this,group,voteInfoList);
                                recyclerView.setLayoutManager(new LinearLayoutManager(GroupVoteActivity.this));
                                recyclerView.setAdapter(voteAdapter);
                            }else{
                                voteAdapter.refreshData(voteInfoList);
                            }
                            emptyAreaView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            Log.i(TAG, "size == 0,there's nothing data");
                            recyclerView.setVisibility(View.GONE);
                            emptyAreaView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Secure groups get the secure colour and selectors. A null or non-secure group gets the
     * ordinary set.
     */
    private void updateTitleStyle() {
        //根据聊天对象不同更新样式
        if (group != null && group.isSecurity()) {
            mainHeadView.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.sec_title_selector);
            launchVoteView.setBackgroundResource(R.drawable.sec_title_selector);
        } else {
            mainHeadView.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.unsec_title_selector);
            launchVoteView.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }

    //发起请求投票
    private void openLaunchVote() {
        // Launching is open to owners and managers, or to any member when the group allows member
        // votes. Otherwise a hint dialog is shown and nothing is started.
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(
                    ResourceUtils.getString(context, R.string.vote_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this, LaunchVoteActivity.class);
        // The incoming "aim_group" extra is passed on as-is, so LaunchVoteActivity targets the
        // same group.
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }


    //展示“查询群组投票中...”的弹窗
    private void showQueryingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.querying_vote_info));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteIdHolder idHolder) {
        // Removes the row with this vote id. When no rows remain, the empty area is shown.
        long mucVoteID = idHolder.getVoteID();
        voteAdapter.deleteOneItem(mucVoteID);
        if(voteAdapter.getItemCount()<1){
            recyclerView.setVisibility(View.GONE);
            emptyAreaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, which picks up votes created in LaunchVoteActivity.
        // The dialog appears only on the first pass, while resumed is still false.
        loadVoteList(!resumed);
        resumed = true;
        updateTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionRes.UPDATE_TITLE_STYLE_ACTION);
        // Registered here and unregistered in onStop, so the listening window matches the started
        // state.
        AkeyChatUtils.registerNewReceiver(this, updateReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(updateReceiver);
        super.onStop();
    }
}
