package ak.im.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.jivesoftware.smack.packet.Stanza;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.view.AKSwitchBtn;
import carrot.chat.com.R;
import app.smack.SearchSwitchIq;

/**
 * Tells the server whether others may find the user by akey id (or, with phoneSearch, by phone
 * number): state "on" or "off". On success the privacy config follows; on failure the switch that
 * started it goes back without firing its listener and a toast says so.
 */
public class SearchAsimIdTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SearchAsimIdTask";

    private final String userJid;
    private final String state;
    private final boolean phoneSearch;
    private final Context context;
    private AKSwitchBtn currBtn;

    public SearchAsimIdTask(String userJid, String state, boolean phoneSearch, Context context) {
        this.userJid = userJid;
        this.state = state;
        this.phoneSearch = phoneSearch;
        this.context = context;
    }

    public void setCurrBtn(AKSwitchBtn currBtn) {
        this.currBtn = currBtn;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Stanza reply = XMPPConnectionManager.getInstance().sendIQDirectly(new SearchSwitchIq(userJid, state, phoneSearch, false));
            if (!(reply instanceof SearchSwitchIq)) {
                return false;
            }
            SearchSwitchIq result = (SearchSwitchIq) reply;
            // The server answers "success" or the new version code of the user's settings.
            return result.isSuccess() || result.getVersionCode() > 0;
        } catch (Exception e) {
            Log.w(TAG, "set search switch failed:" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        boolean on = "on".equals(state);
        if (ok) {
            if (phoneSearch) {
                AppConfigManager.getInstance().setPrivacySearchPhoneNum(on);
            } else {
                AppConfigManager.getInstance().setPrivacySearchAsimId(on);
            }
            return;
        }
        Toast.makeText(context, R.string.net_err_op_failed, Toast.LENGTH_SHORT).show();
        if (currBtn != null) {
            currBtn.setCheckedImmediatelyNoEvent(!on);
        }
    }
}
