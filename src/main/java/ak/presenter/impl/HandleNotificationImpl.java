package ak.presenter.impl;

import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;
import ak.im.module.User;
import ak.im.sdk.manager.AddFriendNoticeManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;

import carrot.chat.com.R;
import app.event.FriendRequestEvent;

import contract.HandleNotificationView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.packet.Presence;

import presenter.NotificationHandler;

/**
 * Answers the group invitation or the friend request a notification carries. A group invitation
 * (its notice names the room): accepting joins the room by subscription (as the group preview
 * does, GroupManager.requestAutoJoinMUC and checkRequestJoinMUC); rejecting sends nothing. A friend
 * request (its notice names the requester): accepting
 * adds the requester as my friend (AkeyChatUtils.addUser: the roster item and my subscription to
 * them, with the request's tips), grants theirs (a "subscribed" presence) and puts them among my
 * contacts, then FriendRequestEvent (status 2) tells the screens; rejecting refuses their
 * subscription (an "unsubscribed" presence) and drops the request's tips. Either way the
 * notification is deleted and the view told.
 */
public class HandleNotificationImpl implements NotificationHandler {
    private static final String TAG = "HandleNotificationImpl";

    private final Context context;
    private final HandleNotificationView view;

    public HandleNotificationImpl(Context context, HandleNotificationView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void accept(ChatMessage chatMessage) {
        String room = invitingRoom(chatMessage);
        if (room != null) {
            GroupManager.getInstance().requestAutoJoinMUC(room);
            GroupManager.getInstance().checkRequestJoinMUC(room);
            dropNotification(chatMessage, "accept");
            return;
        }
        String jid = requesterJid(chatMessage);
        if (jid == null) {
            return;
        }
        view.showLoading();
        Observable.fromCallable(() -> acceptRequest(chatMessage, jid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    view.getIBaseActivity().dismissPGDialog();
                    view.handleFriendRequestResult(chatMessage, "accept");
                    EventBusHelper.sendEvent(new FriendRequestEvent(0, user, 2));
                }, e -> {
                    // addUser has shown its failure
                    Log.w(TAG, "accept friend request failed," + e.getMessage());
                    view.getIBaseActivity().dismissPGDialog();
                });
    }

    @Override
    public void reject(ChatMessage chatMessage) {
        if (invitingRoom(chatMessage) != null) {
            dropNotification(chatMessage, "reject");
            return;
        }
        String jid = requesterJid(chatMessage);
        if (jid == null) {
            return;
        }
        view.showLoading();
        Observable.fromCallable(() -> rejectRequest(chatMessage, jid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rejected -> {
                    view.getIBaseActivity().dismissPGDialog();
                    view.handleFriendRequestResult(chatMessage, "reject");
                }, e -> {
                    Log.w(TAG, "reject friend request failed," + e.getMessage());
                    view.getIBaseActivity().dismissPGDialog();
                    view.showToast(ResourceUtils.getString(context, R.string.net_err_op_failed));
                });
    }

    /** The room a group invitation invites into, or null (another notification). */
    private static String invitingRoom(ChatMessage chatMessage) {
        NotificationBean bean = chatMessage.getNotificationBean();
        return bean == null || TextUtils.isEmpty(bean.getMucroom()) ? null : bean.getMucroom();
    }

    private void dropNotification(ChatMessage chatMessage, String type) {
        MessageManager.getInstance().addDBHandler(() -> MessageManager.getInstance().delChatHisById(chatMessage.getId()));
        view.handleFriendRequestResult(chatMessage, type);
    }

    /** The JID of the user whose request the notification carries, or null. */
    private static String requesterJid(ChatMessage chatMessage) {
        NotificationBean bean = chatMessage.getNotificationBean();
        if (bean == null || TextUtils.isEmpty(bean.getUsername())) {
            Log.w(TAG, "notification names no requester:" + chatMessage.getContent());
            return null;
        }
        return UserManager.getJidByName(bean.getUsername());
    }

    private static User acceptRequest(ChatMessage chatMessage, String jid) throws Exception {
        String name = chatMessage.getNotificationBean().getUsername();
        User user = UserManager.getInstance().getUserInfoByName(name, true, true);
        if (user == null) {
            user = new User(name);
            user.setJID(jid);
        }
        if (AkeyChatUtils.addUser(user, AddFriendNoticeManager.getInstance().getAddFriendNoticeTips(jid), true) != 0) {
            throw new IllegalStateException("add user " + jid + " failed");
        }
        UserManager.getInstance().sendSubscribe(Presence.Type.subscribed, jid);
        UserManager.getInstance().addOneUserIntoContacters(user);
        MessageManager.getInstance().delChatHisById(chatMessage.getId());
        return user;
    }

    private static String rejectRequest(ChatMessage chatMessage, String jid) throws Exception {
        UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, jid);
        AddFriendNoticeManager.getInstance().delNoticeByWith(jid);
        MessageManager.getInstance().delChatHisById(chatMessage.getId());
        return jid;
    }
}
