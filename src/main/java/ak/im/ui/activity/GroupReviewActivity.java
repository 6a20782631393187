/*
 * Lists a group's review entries and lets permitted users open LaunchReviewActivity to start a new
 * one. onCreate resolves the group from the "aim_group" extra and wires the title bar. Each
 * onResume reloads the list through GroupManager on an IO thread and renders it on the main
 * thread, showing the querying dialog only on the first resume. The activity is on the event bus
 * from onCreate to onDestroy, so a ReviewIdHolder event removes one row. The title-style receiver
 * is registered from onStart to onStop and restyles the header for secure or ordinary groups.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.ReviewListAdapter;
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

import app.event.ReviewIdHolder;

import carrot.chat.com.R;
import app.ActionRes;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

public class GroupReviewActivity extends SwipeBackActivity {

    private static final String TAG = "GroupReviewActivity";

    /**
     * Resolved once in init from the intent's group name. When it is null the activity finishes,
     * and updateTitleStyle then falls back to the ordinary style.
     */
    private Group group;

    private String groupName;

    private TextView titleBackView;
    private TextView launchReviewView;

    private Button launchButton;

    private View mainHeadView;

    private RecyclerView recyclerView;

    /**
     * Stays null until a load returns at least one entry, and the event handler checks for that.
     * Each later non-empty load builds a new adapter that replaces the old one.
     */
    private ReviewListAdapter reviewAdapter;

    private View emptyAreaView;

    /**
     * Created once with the activity. onStart registers it for the title-style action and onStop
     * unregisters it, so restyling only happens while the activity is visible.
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
        // The window feature has to be requested before any content view is set, so this call
        // comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_review_layout);
        // Registration is paired with the unregister call in onDestroy, so review-deletion events
        // reach this instance for its whole lifetime.
        EventBusHelper.register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void init() {
        // The extra holds the full group name. It is mapped to a simple name first, and that
        // simple name is used to look up the Group.
        groupName = getIntent().getStringExtra("aim_group");
        titleBackView = findViewById(R.id.tv_title_back);
        launchReviewView = findViewById(R.id.tv_launch_review);
        launchButton = findViewById(R.id.btn_launch_review);
        launchReviewView.setOnClickListener(this::onLaunchReviewClick);
        launchButton.setOnClickListener(this::onLaunchButtonClick);
        recyclerView = findViewById(R.id.mRVApprovalNotification);
        mainHeadView = findViewById(R.id.main_head);
        emptyAreaView = findViewById(R.id.empty_area);
        titleBackView.setOnClickListener(this::onTitleBackClick);
        group = GroupManager.getInstance().getGroupBySimpleName(
                GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            // finish() only schedules closing, so init keeps running. The next check therefore
            // still has to handle the null group.
            finish();
        }

        // Both launch entries are hidden when there is no group or when the group is limited in
        // ban mode for its simple name.
        if (group == null || GroupManager.getInstance().isLimitedInBanMode(group.getSimpleName())) {
            launchButton.setVisibility(View.GONE);
            launchReviewView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchReviewClick(View view) {
        openLaunchReview();
    }

    private void onLaunchButtonClick(View view) {
        openLaunchReview();
    }

    private void onTitleBackClick(View view) {
        finish();
    }

    /**
     * flag is true only on the first resume. Only then does it show the querying dialog, and only
     * then does an error replace the view with the empty area. On later resumes an error leaves
     * whatever list is already shown.
     */
    private void loadReviewList(boolean flag) {
        if (flag) {
            showQueryingDialog();
        }
        GroupManager.getInstance().queryMucReviewList(group.getSimpleName()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Akeychat.MucReviewInfoListResponse>() {
                    @Override
                    public void onError(Throwable e) {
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
                    public void onNext(Akeychat.MucReviewInfoListResponse mucReviewInfoListResponse) {
                        hideLoadingDialog();
                        final List<Akeychat.MucReviewInfo> reviewInfoList = mucReviewInfoListResponse
                                .getMucReviewListList();
                        // Every entry is passed to generateReview before it is displayed, even
                        // when the list is later shown as-is.
                        for (Akeychat.MucReviewInfo reviewInfo : reviewInfoList) {
                            GroupManager.getInstance().generateReview(reviewInfo);
                        }
                        // With a non-empty list the adapter and layout manager are rebuilt and the
                        // list is shown. An empty response switches to the empty area instead.
                        if (reviewInfoList.size() > 0) {
                            reviewAdapter = new ReviewListAdapter(reviewInfoList, GroupReviewActivity.this, group);
                            recyclerView.setAdapter(reviewAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(GroupReviewActivity.this));
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyAreaView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyAreaView.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Picks the secure colour and selectors only when the group exists and is secure. Otherwise it
     * uses the ordinary set for the header, back button and launch button.
     */
    private void updateTitleStyle() {
        if (group != null && group.isSecurity()) {
            mainHeadView.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.sec_title_selector);
            launchReviewView.setBackgroundResource(R.drawable.sec_title_selector);
        } else {
            mainHeadView.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBackView.setBackgroundResource(R.drawable.unsec_title_selector);
            launchReviewView.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }

    private void openLaunchReview() {
        // Owners and managers may always launch. Other members may launch only when the group
        // allows member votes. For example, an ordinary member in a group with that flag false
        // gets the hint dialog and stays here.
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(
                    ResourceUtils.getString(context, R.string.review_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this,LaunchReviewActivity.class);
        // The original "aim_group" extra is forwarded unchanged, so the launch screen resolves the
        // same group.
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }

    private void showQueryingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.querying_review_info));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewIdHolder idHolder) {
        long mucReviewID = idHolder.getReviewID();
        // The adapter is null if no non-empty list has loaded yet, and then there is no row to
        // remove. Once the last row is deleted, the empty area replaces the list.
        if (reviewAdapter == null) {
            return;
        }
        reviewAdapter.deleteOneItem(mucReviewID);
        if (reviewAdapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            emptyAreaView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes only the first onResume show the querying dialog and surface errors.
     */
    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so entries created in LaunchReviewActivity appear when
        // the user comes back.
        loadReviewList(firstResume);
        firstResume = false;
        updateTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionRes.UPDATE_TITLE_STYLE_ACTION);
        // Registered here and unregistered in onStop, so the receiver is active only while the
        // activity is started.
        AkeyChatUtils.registerNewReceiver(this, updateReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(updateReceiver);
        super.onStop();
    }



}
