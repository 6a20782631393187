/*
 * The box owner's management screen shows whether inner connection is open, how many connection
 * requests are waiting, a link to AddBoxActivity, and the box's members. The state line and the
 * member list are both reloaded each time the screen resumes. Each comes from its own request, run
 * on an IO thread and observed on the main thread.
 */
package ak.im.ui.activity;

import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.BoxTalkMember;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.BoxMemberAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.net.BoxApi;

import carrot.chat.com.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import observer.ResultObserver;

/**
 * The box owner's management: whether server connection is on and how many connection requests
 * wait (box_info), the way to the connected servers (AddBoxActivity), and the box's members.
 */
public class BoxTalkManageActivity extends SwipeBackActivity {
    private static final String TAG = "BoxTalkManageActivity";
    /**
     * The adapter holds this same list, so it is emptied and refilled in place and never replaced.
     */
    private final List<BoxTalkMember> members = new ArrayList<>();
    private BoxMemberAdapter adapter;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_box_manage);
        findViewById(R.id.chat_box_manage_title).setOnClickListener(v -> finish());
        stateView = findViewById(R.id.chat_box_manage_state);
        findViewById(R.id.chat_box_manage_servers).setOnClickListener(v -> startActivity(new Intent(this, AddBoxActivity.class)));
        ListView listView = findViewById(R.id.chat_box_manage_members);
        adapter = new BoxMemberAdapter(members, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfigManager.getInstance().getBoxInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<BoxInfoBean>() {
                    @Override
                    public void onNext(BoxInfoBean bean) {
                        // The state text does not read the bean: it takes AppConfigManager's
                        // static boxInnerConnectOpen and boxLastConnectReqCount as they stand when
                        // onNext runs.
                        stateView.setText(ResourceUtils.getString(BoxTalkManageActivity.this,
                                AppConfigManager.boxInnerConnectOpen ? R.string.chat_box_connect_on : R.string.chat_box_connect_off,
                                AppConfigManager.boxLastConnectReqCount));
                    }
                });
        // Asks the member manager for the "list" action, with the current access token and an
        // empty parameter map.
        AkeyChatUtils.boxtalkBaseApi().create(BoxApi.class)
                .boxMemberManager(AppConfigManager.getInstance().getAccessToken(), "list", new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<BoxMemberListBean>() {
                    @Override
                    public void onNext(BoxMemberListBean bean) {
                        // On a non-zero return code or a null member list, the members shown stay
                        // as they were and the failure is only logged.
                        if (bean.getReturnCode() != 0 || bean.getMembers() == null) {
                            Log.i(TAG, "member list failed:" + bean.getDescription());
                            return;
                        }
                        // Clearing before adding stops repeated resumes from duplicating rows;
                        // notifyDataSetChanged then redraws the list.
                        members.clear();
                        members.addAll(bean.getMembers());
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
