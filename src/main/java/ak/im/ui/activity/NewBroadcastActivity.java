/*
 * Reuses the chat layout as a compose screen: the title lists the targets, and the send button
 * builds one text message per target and sends them one after another on the io scheduler. The
 * chain counts the messages whose status after BaseChatActivity.sendChatMessage is not "success".
 * A count of 0 records the broadcast and closes the screen; any other count is shown in a toast
 * and the text stays for another try. Sending is refused outside security mode
 * (AKeyManager.isSecurity).
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageFactory;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;


import carrot.chat.com.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import observer.ResultObserver;

/**
 * A new broadcast: one text sent to each of the targets under "aim_user_list" (user names, or
 * names of groups), each as its own message of that chat; once all went out it is kept in the
 * broadcast list (BroadcastMessageActivity).
 */
public class NewBroadcastActivity extends SwipeBackActivity {
    private ArrayList<String> targets;
    /**
     * The burn setting passed to each message and to the saved broadcast. Nothing in this class
     * changes it, so every broadcast sent from here is "never_burn".
     */
    private String destroy = "never_burn";
    private EditText inputView;

    public String getDestroy() {
        return destroy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        targets = getIntent().getStringArrayListExtra("aim_user_list");
        // A missing extra becomes an empty list, which turns send into a no-op.
        if (targets == null) {
            targets = new ArrayList<>();
        }
        TextView title = findViewById(R.id.chat_title);
        title.setText(ResourceUtils.getString(this, R.string.chat_broadcast_to, TextUtils.join(", ", targets)));
        title.setOnClickListener(v -> finish());
        inputView = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send_btn).setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View v) {
        String text = inputView.getText().toString();
        // Whitespace-only text is rejected, but the text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim()) || targets.isEmpty()) {
            return;
        }
        if (!AKeyManager.isSecurity()) {
            getIBaseActivity().showToast(ResourceUtils.getString(this, R.string.no_sec_mode_forbidden_send_msg));
            return;
        }
        List<ChatMessage> out = new ArrayList<>();
        for (String target : targets) {
            // A target counts as a group only if GroupManager knows a group by that name;
            // otherwise it is treated as a user name and turned into a jid. For example, with
            // targets ["alice", "team"] where only "team" is a group, alice's jid gets one
            // "single" message and team's group name gets one "group" message.
            boolean group = GroupManager.getInstance().groupExists(target);
            String with = group ? StringResUtils.getGroupNameBySimpleName(target) : StringResUtils.getJidByName(target);
            out.add(MessageFactory.generateOneTextMessage(text, group ? "group" : "single", with, destroy, null, null));
        }
        getIBaseActivity().showPGDialog(R.string.please_wait);
        // map sends each message synchronously in list order, and count then emits a single Long
        // with the number of messages that did not report "success".
        Observable.fromIterable(out)
                .map(BaseChatActivity::sendChatMessage)
                .filter(m -> !"success".equals(m.getStatus()))
                .count()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long failed) {
                        getIBaseActivity().dismissPGDialog();
                        // For example, three targets with one failed send give failed = 1: the
                        // toast reports 1, nothing is saved, and tapping send again resends to all
                        // three.
                        if (failed == 0) {
                            BroadcastMessageActivity.saveBroadcast(String.valueOf(TimeUtils2.getRightTime()), text, destroy, targets);
                            finish();
                        } else {
                            getIBaseActivity().showToast(ResourceUtils.getString(NewBroadcastActivity.this, R.string.chat_broadcast_failed, failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getIBaseActivity().dismissPGDialog();
                        // An exception ends the chain, so the toast reports every message as
                        // failed even if some went out before it.
                        getIBaseActivity().showToast(ResourceUtils.getString(NewBroadcastActivity.this, R.string.chat_broadcast_failed, out.size()));
                    }
                });
    }
}
