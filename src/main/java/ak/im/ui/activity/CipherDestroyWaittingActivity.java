package ak.im.ui.activity;

import ak.db.ChatDbHelper;
import ak.im.handler.SendCipherDestroyReceiptHandler;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import java.util.Collections;
import java.util.List;

import app.event.RefreshSessionEvent;
import carrot.chat.com.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shown while the encrypted messages are destroyed on the server's order
 * (RecvCipherTextDestroyHandler): every encrypted message stored up to "hideAll_CipherMessages_time"
 * is deleted, the destroy receipt naming the order's "message_id" goes back to the server, and the
 * screen closes.
 */
public class CipherDestroyWaittingActivity extends BaseActivity {
    private static final String TAG = "CipherDestroyWaitting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rest_a_cipher_destroy);
        String hideTime = getIntent().getStringExtra("hideAll_CipherMessages_time");
        String messageId = getIntent().getStringExtra("message_id");
        Observable.fromCallable(() -> destroyCipherMessages(hideTime, messageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(count -> finish(), e -> {
                    Log.e(TAG, "destroy cipher messages failed:" + e.getMessage());
                    finish();
                });
    }

    /** Deletes the encrypted messages with a time up to hideTime (all when none), then sends the receipt. */
    private static int destroyCipherMessages(String hideTime, String messageId) {
        ChatDbHelper db = ChatDbHelper.getDataBaseHelper();
        // The time comes as a message time ("yyyy-MM-dd HH:mm:ss") or as milliseconds.
        String column = hideTime != null && hideTime.matches("\\d+") ? "timestamp" : "time";
        List<String> ids = db == null ? Collections.emptyList() : TextUtils.isEmpty(hideTime)
                ? db.queryForList((c, i) -> c.getString(0), "select unique_id from chat_message where security=?",
                new String[]{"encryption"})
                : db.queryForList((c, i) -> c.getString(0), "select unique_id from chat_message where security=? and "
                + column + "<=?", new String[]{"encryption", hideTime});
        for (String id : ids) {
            MessageManager.getInstance().delMessageByUniqueId(id);
        }
        Log.i(TAG, "destroyed " + ids.size() + " cipher messages up to " + hideTime);
        EventBusHelper.sendEvent(new RefreshSessionEvent("cipher messages destroyed"));
        new SendCipherDestroyReceiptHandler(messageId).execute();
        return ids.size();
    }
}
