/*
 * Lets a group owner or manager choose one of four speaking-frequency options, 0 to 3, for the
 * group whose simple name arrives in the intent. A tap sends the field group_speak_frequency to
 * the server through GroupManager on an IO thread and handles the reply on the main thread. Option
 * 3 is sent in two steps, first 0 and then, after that succeeds, 3; flagMutiAt carries this state
 * between the two calls. The highlighted option is redrawn from the group's stored value at start,
 * after a successful change, and on group change or refresh events. The screen closes once the
 * user is no longer owner or manager, or the group is gone.
 */
package ak.im.ui.activity;

import ak.im.module.AppAction;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusHelper;
import ak.im.utils.ResourceUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.event.GroupChangedEvent;
import app.event.GroupRefreshEvent;

import carrot.chat.com.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import observer.ResultObserver;

/**
 * 设置发言频率界面
 */
public class SetSpeakFrequencyActivity extends SwipeBackActivity {
    //4个选择按钮
    private ImageView optionZeroImage;
    private ImageView optionThreeImage;
    private ImageView optionOneImage;
    private ImageView optionTwoImage;
    //包含4个选择按钮的数组
    private ImageView[] optionImages;
    //当前群组
    private Group group;
    //群组的真名
    private String groupSimpleName;
    //为true时先设为0，成功后再设为3
    private boolean flagMutiAt = false;

    /**
     * 修改发言频率
     *
     * @param fre 更新后的发言频率
     */
    private void updateSpeakFrequency(int fre) {
        // When option 3 was chosen, the first request carries 0 whatever fre was passed; 3 is sent
        // only from onNext after that request succeeds. The stats log at the end of this method
        // uses the overridden value, so choosing 3 logs 0 and then 3.
        if (flagMutiAt)
            fre = 0;
        // The progress dialog opened here is dismissed in both onError and onNext.
        getIBaseActivity().showPGDialog(" ");
        // The server update takes parallel arrays of field names and new values; here there is a
        // single field, and the number is sent as its decimal string, e.g. 2 becomes "2".
        String[] fields = new String[1];
        String[] newV = new String[1];
        fields[0] = "group_speak_frequency";
        newV[0] = fre + "";
        Log.i("SetSpeakFrequencyActivity", "lwxc " + newV[0]);
        // The work runs on an IO thread and the callbacks run on the main thread, so they can
        // touch the dialog, toasts and the flag directly.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, fields, newV)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag on failure keeps a later tap on options 0 to 2 from
                        // being turned into 0.
                        flagMutiAt = false;
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        Log.d("SetSpeakFrequencyActivity", "error is " + e.getMessage());
                        getIBaseActivity().showToast(ResourceUtils
                                .getString(context, R.string.modify_failed));
                    }

                    @Override
                    public void onNext(String result) {
                        getIBaseActivity().dismissPGDialog();
                        // Any reply other than "success" counts as failure: null or "failed" shows
                        // the generic message, and any other text is shown to the user as it is.
                        if (!"success".equals(result)) {
                            getIBaseActivity().showToast(result == null || "failed".equals(result)
                                    ? ResourceUtils.getString(context, R.string.modify_failed) : result);
                            flagMutiAt = false;
                        } else {
                            // This is the second step of option 3. The flag is cleared before the
                            // recursive call so that call sends 3 rather than 0 again, and its own
                            // success then takes the else branch below.
                            if (flagMutiAt) {
                                flagMutiAt = false;
                                updateSpeakFrequency(3);
                            } else {
                                // the group now holds the limit the server gave back
                                refreshSpeakFrequency(group);
                                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.modify_success));
                            }
                        }
                    }
                });
        //统计日志
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_25, fre + "", 0L);
    }

    /**
     * 点击返回按钮的回调
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 点击4个选项按钮的回调
     */
    private void onOption0Clicked(View v) {
        updateSpeakFrequency(0);
    }

    private void onOption1Clicked(View v) {
        updateSpeakFrequency(1);
    }

    private void onOption2Clicked(View v) {
        updateSpeakFrequency(2);
    }

    private void onOption3Clicked(View v) {
        // The flag must be set before the call, because updateSpeakFrequency reads it at once.
        flagMutiAt = true;
        updateSpeakFrequency(3);
    }

    /**
     * 高亮显示用户选择的对应选项
     *
     * @param index 用户选择的选项
     */
    private void highlightOption(int index) {
        // Index i of optionImages is option i, so the stored frequency maps straight to its icon;
        // a value outside 0 to 3 leaves all four icons unselected.
        for (int i = 0; i < optionImages.length; i++) {
            if (index == i) {
                optionImages[i].setImageResource(R.drawable.ic_user_selected);
            } else {
                optionImages[i].setImageResource(R.drawable.ic_user_unselect);
            }
        }
    }

    /**
     * 刷新发言频率
     */
    private void refreshSpeakFrequency(Group group) {
        User current = UserManager.getInstance().getUserMe();
        // If the current user has lost owner or manager rights, the screen closes instead of
        // redrawing.
        boolean own = group.isOwnerOrManager(current.getJID());
        if (!own) {
            finish();
            return;
        }
        highlightOption(group.getSpeakFrenquency());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, which install
        // the window content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_speak_frequency);
        findViewById(R.id.tv_title_back).setOnClickListener(this::onBackClicked);
        View zeroView = findViewById(R.id.zero);
        View oneView = findViewById(R.id.one);
        View twoView = findViewById(R.id.two);
        View threeView = findViewById(R.id.three);
        // Layout ids and options are shifted: img0 is the icon of option 3, and img1 to img3 are
        // the icons of options 0 to 2.
        optionThreeImage = (ImageView) findViewById(R.id.img0);
        optionZeroImage = (ImageView) findViewById(R.id.img1);
        optionOneImage = (ImageView) findViewById(R.id.img2);
        optionTwoImage = (ImageView) findViewById(R.id.img3);

        // The array is ordered by option number, so highlightOption can index it directly with the
        // stored frequency.
        optionImages = new ImageView[]{optionZeroImage, optionOneImage, optionTwoImage, optionThreeImage};

        //布局中 zero 对应选项3，one/two/three 对应选项0/1/2
        oneView.setOnClickListener(this::onOption0Clicked);
        twoView.setOnClickListener(this::onOption1Clicked);
        threeView.setOnClickListener(this::onOption2Clicked);
        zeroView.setOnClickListener(this::onOption3Clicked);

        // The extra named group_speak_frequency carries the group's simple name. Without it, or
        // without a matching group, the screen closes before it registers for events.
        groupSimpleName = getIntent().getStringExtra("group_speak_frequency");
        Log.d("SetSpeakFrequencyActivity", "group akeyId is " + groupSimpleName);
        if (TextUtils.isEmpty(groupSimpleName)) {
            finish();
            return;
        }
        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            finish();
            return;
        }
        highlightOption(group.getSpeakFrenquency());
        // Registration happens only after the group is known, since both event handlers read group
        // or groupSimpleName.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIBaseActivity().closeInput();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangedEvent event) {
        Group changed = event.group;
        if (changed == null) {
            return;
        }
        // Events for other groups are ignored; groups are matched by simple name.
        if (changed.getSimpleName().equals(group.getSimpleName())) {
            refreshSpeakFrequency(event.group);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupRefreshEvent groupRefreshEvent) {
        // A refresh event carries no group, so the group is looked up again by name; null means it
        // no longer exists locally, and the screen closes.
        Group changedGroup = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (changedGroup == null) {
            Log.d("SetSpeakFrequencyActivity", "group is null");
            finish();
            return;
        }
        refreshSpeakFrequency(changedGroup);
    }
}
