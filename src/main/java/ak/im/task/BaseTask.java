package ak.im.task;

import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.content.Context;
import android.os.AsyncTask;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Stores the remark (the name the user gives a friend) on the server: it is the name of the
 * friend's roster item. The result (true when stored) goes to onPostExecute of the subclass.
 */
public class BaseTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "BaseTask";
    protected final Context context;
    protected final String jid;
    protected final String remark;

    public BaseTask(Context context, String jid, String remark) {
        this.context = context;
        this.jid = jid;
        this.remark = remark;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Roster roster = Roster.getInstanceFor(XMPPConnectionManager.Companion.getInstance().getConnection());
            RosterEntry entry = roster.getEntry(JidCreate.bareFrom(jid));
            if (entry == null) {
                Log.w(TAG, jid + " is not in the roster");
                return false;
            }
            entry.setName(remark);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "set remark of " + jid + " failed:" + e.getMessage());
            return false;
        }
    }
}
