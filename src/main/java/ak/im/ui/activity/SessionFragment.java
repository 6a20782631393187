/*
 * Builds the home screen's session list from SessionManager and keeps two parallel lists in step.
 * sessions holds the beans in their shown order, and rows holds the text that the ArrayAdapter
 * draws, so one position indexes both. prepareSessionData rebuilds both lists whenever
 * onCreateView or one of the host's event handlers calls it, and it does nothing until the adapter
 * exists. All tips share one TextView through showTip, so the last caller wins: a network change,
 * a failed box search or a fraud tip replaces whatever tip was shown.
 */
package ak.im.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ak.event.FindBoxFailedEvent;
import ak.im.module.AKSessionBean;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.presenter.impl.NotificationPresenterImpl;
import app.event.BotEvent;
import app.event.ChannelEvent;
import app.event.ComposedGroupAvatarEvent;
import app.event.LicenseChangedEvent;
import app.event.NetChangeEvent;
import app.event.RefreshDeskTopStatusEvent;
import app.event.SessionDeleteEvent;
import app.event.SetAllMessageEvent;
import app.event.SystemFraudTipEvent;
import carrot.chat.com.R;

/**
 * The messages tab of the home screen: the chat sessions that SessionManager knows, the latest
 * first, each with its peer's name and unread count; a tap opens the chat. A tip line above the
 * list tells about a missing network, a failed box search or the system's fraud warning.
 * MainActivity hands it the events that change the list.
 */
public class SessionFragment extends BaseFragment {
    private static final String TAG = "SessionFragment";

    private ListView listView;
    private TextView emptyView;
    private TextView tipView;
    private ArrayAdapter<String> adapter;
    /**
     * Filled together with rows in prepareSessionData and kept the same length and order, because
     * onSessionClick reads this list by the position of the clicked row.
     */
    private final List<AKSessionBean> sessions = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_session_fragment, container, false);
        listView = view.findViewById(R.id.main_session_list);
        emptyView = view.findViewById(R.id.main_session_empty);
        tipView = view.findViewById(R.id.main_session_tip);
        // The adapter wraps rows itself, so changes to rows show only after notifyDataSetChanged.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onSessionClick);
        // The list is filled and the tip set right away, because handlers called before the view
        // existed returned early on their null checks.
        prepareSessionData("create-view");
        handleNetChangeEvent(null);
        return view;
    }

    private void onSessionClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a click on a position that no longer exists after a rebuild.
        if (position < 0 || position >= sessions.size()) return;
        AKSessionBean session = sessions.get(position);
        AkeyChatUtils.startChatActivity(getActivity(), session.getWith(), null, session.getChatType(), null, null);
    }

    /**
     * Reads the sessions again and redraws the list. from names the caller, for the log.
     */
    public void prepareSessionData(String from) {
        Log.i(TAG, "prepare session data from " + from);
        // Before onCreateView the adapter is null, so a handler called that early only logs.
        if (adapter == null) return;
        sessions.clear();
        sessions.addAll(SessionManager.getInstance().getAllSessions());
        // Highest sequence number first: sessions with 40, 7 and 15 end up ordered 40, 15, 7;
        // Long.compare avoids the overflow that subtracting could cause.
        Collections.sort(sessions, (a, b) -> Long.compare(b.getLastMessageSeqNo(), a.getLastMessageSeqNo()));
        rows.clear();
        for (AKSessionBean session : sessions) {
            String row = getPeerName(session);
            if (session.getUnread() > 0) {
                // The unread count is cast to int for the format argument; with 3 unread, "Alice"
                // becomes "Alice" plus two spaces plus the formatted count.
                row = row + "  " + getString(R.string.main_unread_count, (int) session.getUnread());
            }
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        // Exactly one of the empty text and the list is visible at a time.
        emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(sessions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private String getPeerName(AKSessionBean session) {
        String with = session.getWith();
        // Each session whose peer starts with the notification prefix gets the same notifications
        // title instead of a name.
        if (with != null && with.startsWith(NotificationPresenterImpl.NOTIFICATION_FROM_PREFIX)) {
            return getString(R.string.main_notifications);
        }
        if ("group".equals(session.getChatType())) {
            GroupManager gm = GroupManager.getInstance();
            // Group sessions hold the full group name, which is turned into the simple name before
            // the group is looked up.
            Group group = gm.getGroupBySimpleName(gm.getSimpleNameByGroupname(with));
            if (group != null && !TextUtils.isEmpty(group.getNickName())) return group.getNickName();
        } else {
            User user = UserManager.getInstance().getUserIncontacters(with);
            if (user != null && !TextUtils.isEmpty(user.getDisplayName())) return user.getDisplayName();
        }
        // Falls back to the raw peer id when no group or contact with a nonempty name is found.
        return with;
    }

    public void scrollToHead() {
        if (listView != null) listView.smoothScrollToPosition(0);
    }

    /**
     * Scrolls to the next session with unread messages below the first visible row, or back to
     * the first one with unread messages.
     */
    public void scrollToFirstUnRead() {
        if (listView == null) return;
        // The first unread index is kept as a fallback, and the loop stops at the first unread row
        // strictly below the first visible one. With row 2 visible first and unread rows 1 and 5,
        // the target is 5; with only row 1 unread, it wraps to 1; with none, nothing moves.
        int start = listView.getFirstVisiblePosition();
        int target = -1;
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getUnread() <= 0) continue;
            if (i > start) {
                target = i;
                break;
            }
            if (target < 0) target = i;
        }
        if (target >= 0) listView.setSelection(target);
    }

    public void handleNetChangeEvent(NetChangeEvent event) {
        // Does nothing before the view exists or while the fragment has no context.
        if (tipView == null || getContext() == null) return;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // A working connection clears the tip, which also hides any box-search or fraud tip that
        // was shown.
        showTip(connected ? null : getString(R.string.main_net_unavailable));
    }

    public void onFindBoxFailedEvent(FindBoxFailedEvent event) {
        showTip(event.getError());
    }

    public void onSystemFraudTipEvent(SystemFraudTipEvent event) {
        showTip(event.getData().getContent());
    }

    private void showTip(String tip) {
        if (tipView == null) return;
        tipView.setText(tip);
        // Null or empty text hides the tip bar instead of showing an empty one.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void handleSatelliteDeviceConnectStateEvent(String state) {
        // The state string is used only as the source named in the log.
        prepareSessionData(state);
    }

    public void handleSessionDeleteEvent(SessionDeleteEvent event) {
        prepareSessionData("session-delete");
    }

    public void handleSetAllMessageEvent(SetAllMessageEvent event) {
        prepareSessionData("set-all-message");
    }

    public void handleBotEvent(BotEvent event) {
        prepareSessionData("bot");
    }

    public void handleChannelEvent(ChannelEvent event) {
        prepareSessionData("channel");
    }

    public void handleLicenseChanged(LicenseChangedEvent event) {
        prepareSessionData("license-changed");
    }

    public void handleGroupAvatarComposeCompleteEvent(ComposedGroupAvatarEvent event) {
        prepareSessionData("group-avatar");
    }

    public void onRefreshDeskTopStatusEvent(RefreshDeskTopStatusEvent event) {
        prepareSessionData("desktop-status");
    }

    public void onUserInfoChangedEvent() {
        prepareSessionData("user-info-changed");
    }
}
