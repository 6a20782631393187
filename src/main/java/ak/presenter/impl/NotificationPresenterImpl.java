/*
 * Fetches notification messages from the local chat database page by page on an IO thread and
 * hands each page to the list view on the main thread. Both load methods go through query, which
 * reads the view's current list type and runs loadPage. The nextOffset field is shared by the two:
 * a full load resets it and each next page advances it. clearUnread works on the in-memory
 * sessions rather than the database and posts each change on the event bus.
 */
package ak.presenter.impl;

import ak.db.ChatDbHelper;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.event.SessionChangedEvent;

import contract.NotificationListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import presenter.NotificationPresenter;

/**
 * Pages through the stored friend and group notifications (the messages from
 * notification_friendsandmucrooms.<domain>, MessageManager.parseNotificationMessage), newest first,
 * PAGE_SIZE at a time, for a notification list; the "all" type shows every notification, another
 * type those of that type.
 */
public class NotificationPresenterImpl implements NotificationPresenter {
    private static final String TAG = "NotificationPresenter";
    /** The sender (and chat) of the notifications starts with this. */
    public static final String NOTIFICATION_FROM_PREFIX = "notification_friendsandmucrooms";
    private static final String TYPE_ALL = "type_notification_fragment_all";
    private static final int PAGE_SIZE = 10;

    private final NotificationListView view;
    /**
     * Number of messages already handed to the view, used as the SQL offset of the next page.
     */
    private int nextOffset = 0;

    public NotificationPresenterImpl(NotificationListView view) {
        this.view = view;
    }

    @Override
    public void loadNotifications() {
        query(0).subscribe(list -> {
            // A fresh load restarts paging: after a first page of 10, the next page starts at
            // offset 10.
            nextOffset = list.size();
            view.refreshData(list);
        }, e -> {
            Log.w(TAG, "load notifications failed," + e.getMessage());
            // On failure the view gets null and nextOffset keeps its old value.
            view.refreshData(null);
        });
    }

    @Override
    public void loadNextPage() {
        query(nextOffset).subscribe(list -> {
            // Example: pages of 10 then 7 give 17; an empty page leaves the offset where it was.
            nextOffset += list.size();
            view.addData(list);
        }, e -> Log.w(TAG, "load next page failed," + e.getMessage()));
    }

    @Override
    public void clearUnread() {
        for (AKSessionBean session : SessionManager.getInstance().getAllSessions()) {
            // Matches every session whose peer starts with the prefix, whatever domain follows;
            // sessions with no peer are skipped.
            if (session.getWith() != null && session.getWith().startsWith(NOTIFICATION_FROM_PREFIX)) {
                session.setUnread(0);
                EventBusHelper.sendEvent(new SessionChangedEvent(session.getWith()));
            }
        }
    }

    @Override
    public boolean isCurrentPageMsg(ChatMessage chatMessage) {
        String type = view.getNotificationListType();
        // TextUtils.equals also counts two nulls as equal, so a null list type matches messages
        // that have no type.
        return TYPE_ALL.equals(type) || TextUtils.equals(type, chatMessage.getType());
    }

    private Observable<List<ChatMessage>> query(int offset) {
        // The type is read on the calling thread when the call is built, not later on the IO
        // thread.
        String type = view.getNotificationListType();
        return Observable.fromCallable(() -> loadPage(type, offset))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static List<ChatMessage> loadPage(String type, int offset) {
        List<ChatMessage> result = new ArrayList<>();
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        // With no database the page is empty, and the view gets it as a normal, empty result.
        if (db == null) {
            return result;
        }
        boolean all = TYPE_ALL.equals(type);
        // The parameter arrays must match the placeholders in order: the prefix pattern, then the
        // type only when filtering, then limit and offset. Ordering by _id descending returns the
        // latest stored rows first.
        List<String> ids = db.queryForList((c, i) -> c.getString(0),
                "select unique_id from chat_message where with_name like ?" + (all ? "" : " and type=?")
                        + " order by _id desc limit ? offset ?",
                all ? new String[]{NOTIFICATION_FROM_PREFIX + "%", String.valueOf(PAGE_SIZE), String.valueOf(offset)}
                        : new String[]{NOTIFICATION_FROM_PREFIX + "%", type, String.valueOf(PAGE_SIZE), String.valueOf(offset)});
        for (String id : ids) {
            ChatMessage m = MessageManager.getInstance().getOneMessageByUniqueId(id);
            // Ids whose message can't be loaded are dropped, so a page may be shorter than the
            // list of ids read.
            if (m != null) {
                m.setNotificationBean(NotificationBean.loads(m.getType(), m.getContent()));
                result.add(m);
            }
        }
        return result;
    }
}
