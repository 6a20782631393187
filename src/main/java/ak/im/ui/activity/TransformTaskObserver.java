package ak.im.ui.activity;

import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.utils.Log;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/**
 * Gets the transform task of one session of the recovery transform table (built by
 * MainActivity.buildTransformTask: the base peer's messages, the peers in index order and the
 * session key, or a one-element array when the session has nothing to transform) and then moves
 * on to the session before it in allSessionKeys, until the first one is done. Each message goes
 * as a copy to each peer through the app's send path (BaseChatActivity.sendChatMessage) with the
 * session key as its transformId, whose finished send drops the session from the table. A failed
 * session does not stop the run.
 */
public class TransformTaskObserver extends ResultObserver<Object[]> {
    private static final String TAG = "TransformTaskObserver";

    private final WeakReference<MainActivity> activityRef;
    private final int index;
    private final JSONObject maxTables;
    private final ArrayList<String> allSessionKeys;

    public TransformTaskObserver(MainActivity activity, int index, JSONObject maxTables, ArrayList<String> allSessionKeys) {
        this.activityRef = new WeakReference<>(activity);
        this.index = index;
        this.maxTables = maxTables;
        this.allSessionKeys = allSessionKeys;
    }

    @Override
    public void onNext(Object[] task) {
        if (task.length == 3 && task[0] instanceof List && task[1] instanceof List) {
            Log.i(TAG, "devt session " + task[2] + " has " + ((List<?>) task[0]).size()
                    + " messages to transform for " + ((List<?>) task[1]).size() + " peers");
            Observable.fromCallable(() -> transform((List<?>) task[0], (List<?>) task[1], (String) task[2]))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sent -> next(), e -> onError(e));
        } else {
            Log.i(TAG, "devt nothing to transform at " + index);
            next();
        }
    }

    /** Sends each message to each peer (a user or a group); gives how many sends were made. */
    private static Integer transform(List<?> messages, List<?> peers, String sessionKey) {
        int sent = 0;
        for (Object peer : peers) {
            String with = peer instanceof User ? ((User) peer).getJID() : peer instanceof Group ? ((Group) peer).getName() : null;
            if (with == null) {
                continue;
            }
            for (Object message : messages) {
                ChatMessage copy = BaseChatActivity.copyToSend((ChatMessage) message, with, peer instanceof User ? "single" : "group");
                if (copy != null) {
                    BaseChatActivity.sendChatMessage(copy, sessionKey);
                    sent++;
                }
            }
        }
        return sent;
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "devt transform task " + index + " failed," + e.getMessage());
        next();
    }

    private void next() {
        MainActivity activity = activityRef.get();
        if (index <= 0 || activity == null || activity.isFinishing()) {
            Log.i(TAG, "devt transform tasks end at " + index);
            return;
        }
        activity.dealSingleRecoveryTransformTask(maxTables, allSessionKeys, index - 1);
    }
}
