package ak.im.uitls;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ak.im.utils.Log;
import checkpoint.CheckPointTimer;

/**
 * Timing checkpoints of user actions (login, manual id parse) and the app's event log by topic.
 * The event log (aliyunLog) is uploaded to an outside logging service in the product; here each
 * entry is written to the app log as one line.
 */
public class AKCCheckPoint {

    private static final String TAG = "AKCCheckPoint";

    private static final Map<String, CheckPointTimer> checking = new ConcurrentHashMap<>();

    public enum AKCSLSLogTopic {
        AKCSLSLogTopic_APPERROR("apperror"),
        AKCSLSLogTopic_APP_ACTION("app_action"),
        AKCSLSLogTopic_CLOUD_E("cloud_e"),
        AKCSLSLogTopic_DALY("daily"),
        AKCSLSLogTopic_FRIENDSHIP("friendship"),
        AKCSLSLogTopic_IMG_RECOGNITION("img_recognition"),
        AKCSLSLogTopic_MANUALIDPARSEDURATION("manual_id_parse_duration"),
        AKCSLSLogTopic_NOTIFY_SETTING("notify_setting"),
        AKCSLSLogTopic_TRANSLATE("translate"),
        AKCSLSLogTopic_Text_RECOGNITION("text_recognition"),
        AKCSLSLogTopic_VOIP_PUSH("voip_push");

        private final String value;

        AKCSLSLogTopic(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Starts (or restarts) the timer of the given checkpoint. */
    public static void initCheckActionSinglePoint(String point) {
        checking.put(point, new CheckPointTimer(UUID.randomUUID().toString()));
    }

    /** The id of the running check of this checkpoint, or null when none runs. */
    public static String isChecking(String point) {
        CheckPointTimer timer = checking.get(point);
        return timer == null ? null : timer.getId();
    }

    /** Stops the checkpoint and returns its timer, or null when it was not started. */
    public static CheckPointTimer endCheckActionSinglePoint(String point) {
        CheckPointTimer timer = checking.remove(point);
        if (timer != null) timer.end();
        return timer;
    }

    public static void aliyunLog(Map<String, String> params, String topic) {
        Log.i(TAG, "log topic:" + topic + " " + params);
    }

    public static void aliyunLog2(Map<String, String> params, String topic) {
        aliyunLog(params, topic);
    }
}
